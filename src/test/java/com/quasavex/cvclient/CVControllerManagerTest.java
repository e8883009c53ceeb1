package com.quasavex.cvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quasavex.previewtools.executor.ControllerExecutor;

@RunWith(RobolectricTestRunner.class)
public class CVControllerManagerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ControllerServiceStandIn controllerService;

    /** The headset's part: the controller service app is installed and running. */
    public static ControllerServiceStandIn installControllerService(Application app) {
        ControllerServiceStandIn service = new ControllerServiceStandIn();
        Intent intent = new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE)
                .setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME);
        ComponentName name = new ComponentName(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME,
                ControllerClient.CONTROLLER_SERVICE_CLASS_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        return service;
    }

    @Before
    public void setUp() {
        controllerService = installControllerService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindingRegistersTheCallbackAndReportsStateChanges() {
        CVControllerManager manager = new CVControllerManager(RuntimeEnvironment.getApplication());
        manager.setListener(new CVControllerListener() {
            public void onConnectStateChanged(int serialNum, int connectState) {
                events.add("connect " + serialNum + " " + connectState);
            }

            public void onChannelChanged(int serialNum, int channel) {
                events.add("channel " + channel);
            }

            public void onBindSuccess() {
                events.add("bind");
            }

            public void onBindFail() {
                events.add("bindFail");
            }

            public void onMainControllerChanged(int serialNum) {
                events.add("main " + serialNum);
            }

            public void onThreadStart() {
                events.add("thread");
            }
        });
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("thread"));
        assertEquals("setUnityVersion 2.8.0.0", controllerService.lastCommand);

        controllerService.setConnectState(0, 1);
        controllerService.setMainControllerSerialNum(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.toString(), events.containsAll(List.of("connect 0 1", "main 1")));
        assertEquals(1, ControllerClient.getControllerConnectionState(0));

        manager.unbindService();
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));
    }

    @Test
    public void executorReportsBatteriesOfConnectedControllersOnly() {
        controllerService.setBattery(0, 77);
        controllerService.setBattery(1, 55);
        ControllerExecutor.getInstance().release(); // a fresh process: no binding from an earlier test
        ControllerExecutor executor = ControllerExecutor.getInstance();
        executor.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        controllerService.setConnectState(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(executor.isInitialized());
        assertTrue(executor.isLeftControllerConnected());
        assertEquals(77, executor.getLeftControllerBattery());
        assertFalse(executor.isRightControllerConnected());
        executor.release();
    }
}

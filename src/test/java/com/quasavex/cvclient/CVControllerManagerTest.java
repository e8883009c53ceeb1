/*
 * Robolectric tests exercise CVControllerManager, ControllerClient and ControllerExecutor against
 * a controller service bound within the test process. installControllerService registers the
 * service object for the client's bind intent and lists it as running, so bindService reaches it.
 * Tests then set connect state, battery and key values on that object, and either idle the main
 * looper or sleep real time so that callbacks and polling threads see the change. The bound helper
 * returns a manager with an empty listener and optional auto-update polling, and touch writes
 * touchpad coordinates and reads back the key array.
 */
package com.quasavex.cvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.brilerel.vrlib.QuasavexSDK;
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
    /**
     * A CopyOnWriteArrayList, so callbacks arriving on other threads can add entries while the
     * test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Installed again in setUp. Tests change controller state through it and read lastCommand to
     * see what the client sent last.
     */
    private ControllerServiceStandIn controllerService;

    /** The headset's part: the controller service app is installed and running. */
    public static ControllerServiceStandIn installControllerService(Application app) {
        ControllerServiceStandIn service = new ControllerServiceStandIn();
        // The intent carries the client's action and the service package, matching what
        // ControllerClient binds with, so a bind resolves to this service object.
        Intent intent = new Intent(ControllerClient.ACTION_CONTROLLER_SERVICE)
                .setPackage(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME);
        ComponentName name = new ComponentName(ControllerClient.CONTROLLER_SERVICE_PACKAGE_NAME,
                ControllerClient.CONTROLLER_SERVICE_CLASS_NAME);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        // The running-services list is filled as well, so a check for whether the controller
        // service is running finds its component.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        return service;
    }

    @Before
    public void setUp() throws Exception {
        // a fresh process: no audio manager kept from an earlier test's application
        java.lang.reflect.Field audio = ControllerClient.class.getDeclaredField("msAudioManager");
        audio.setAccessible(true);
        audio.set(null, null);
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
        // Binding completes on the main looper. Idling it delivers the connection and the listener
        // calls, including onThreadStart.
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("thread"));
        // After binding, the last command the service received is setUnityVersion with 2.8.0.0.
        assertEquals("setUnityVersion 2.8.0.0", controllerService.lastCommand);

        controllerService.setConnectState(0, 1);
        controllerService.setMainControllerSerialNum(1);
        // The 100 ms idle lets the connect-state and main-controller changes reach the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.toString(), events.containsAll(List.of("connect 0 1", "main 1")));
        // While bound, the client reads 1 for controller 0. After unbindService the same query
        // returns -1.
        assertEquals(1, ControllerClient.getControllerConnectionState(0));

        manager.unbindService();
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));
    }

    @Test
    public void executorReportsBatteriesOfConnectedControllersOnly() {
        // Batteries are set before the executor binds.
        controllerService.setBattery(0, 77);
        controllerService.setBattery(1, 55);
        // Releasing the singleton first makes initialize start a new binding.
        ControllerExecutor.getInstance().release(); // a fresh process: no binding from an earlier test
        ControllerExecutor executor = ControllerExecutor.getInstance();
        executor.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        controllerService.setConnectState(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(executor.isInitialized());
        // Only controller 0 was connected, and it is the left one, with battery 77. The right side
        // reports not connected even though a battery of 55 was set on controller 1.
        assertTrue(executor.isLeftControllerConnected());
        assertEquals(77, executor.getLeftControllerBattery());
        assertFalse(executor.isRightControllerConnected());
        // Releasing the executor keeps its binding from reaching the next test.
        executor.release();
    }

    @Test
    public void autoUpdatePollsKeysHomePressAndVolumeHold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With autoUpdate true, the manager's update thread polls the service.
        CVControllerManager manager = bound(app, true);
        controllerService.setBattery(0, 66);
        controllerService.setConnectState(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CVController left = manager.getLeftController();

        controllerService.setKey(0, 2, 1); // home down
        // The polling runs on its own thread, so the test sleeps real time instead of idling the
        // looper.
        Thread.sleep(100);
        assertTrue(left.getButtonState(ButtonNum.home));
        assertEquals(66, left.getBatteryLevel());
        assertEquals("3DoF: the arm model places the controller", 4, left.getOrientation().length);
        controllerService.setKey(0, 2, 0); // a short press opens the launcher
        Thread.sleep(100);
        // Releasing home after a short hold starts an activity with the HOME category.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume up is held for about 1.5 s before release. The check only needs the music volume
        // to end above where it started at 5.
        controllerService.setKey(0, 5, 1); // volume up, held
        Thread.sleep(1500);
        controllerService.setKey(0, 5, 0);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // The thread is captured before the unbind. autoUpdate is cleared and join waits up to 1
        // s, so the test fails if the thread is still running.
        CVControllerManager.UpdateThread polling = manager.updateThread;
        manager.autoUpdate = false;
        manager.unbindService();
        polling.join(1000);
        assertFalse("the update thread ends with the binding", polling.isAlive());
    }

    @Test
    public void pollingGoesOnWhileTheHeadSensorHasNoData() throws Exception {
        CVControllerManager manager = bound(RuntimeEnvironment.getApplication(), true);
        controllerService.setConnectState(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A null main sensor means there is no head data. The app button's press and release must
        // still be polled, so after the release the button reads not pressed.
        QuasavexSDK.setMainSensor(null);
        try {
            controllerService.setKey(0, 3, 1); // app button down
            Thread.sleep(100);
            controllerService.setKey(0, 3, 0);
            Thread.sleep(100);
            assertFalse(manager.getLeftController().getButtonState(ButtonNum.app));
        } finally {
            // The finally block restores sensor data and unbinds even when an assertion fails, so
            // neither the null sensor nor the polling thread carries over.
            QuasavexSDK.setMainSensor(new float[]{0, 0, 0, 1, 0, 0, 0});
            manager.unbindService();
        }
    }

    @Test
    public void aBindWithoutListenerOrStillPendingIsHandled() {
        Application app = RuntimeEnvironment.getApplication();
        // With no listener set, the bind still completes and the version command still arrives.
        CVControllerManager quiet = new CVControllerManager(app); // no listener set
        quiet.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("setUnityVersion 2.8.0.0", controllerService.lastCommand);
        quiet.unbindService();

        // The unbind comes right after the bind, before the looper is idled to deliver the
        // connection. The pending connection must still be dropped, leaving no bound connections.
        ControllerClient.bindControllerService(app);
        ControllerClient.unbindControllerService(app); // before the connection is reported
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void unityKeyArrayReportsEdgesSwipeAndClick() {
        // Without auto-update there is no polling thread, so the key array is built only when
        // getControllerKeyEventUnityExt is called.
        bound(RuntimeEnvironment.getApplication(), false);
        controllerService.setKey(0, 3, 1); // app button down
        int[] down = ControllerClient.getControllerKeyEventUnityExt(0);
        // The array has 67 entries, and these checks read only slots 15 to 19, 65 and 66.
        assertEquals(67, down.length);
        assertArrayEquals(new int[]{1, 1, 0, 0, 0}, java.util.Arrays.copyOfRange(down, 15, 20));
        controllerService.setKey(0, 3, 0);
        assertArrayEquals("released within 500 ms", new int[]{0, 0, 1, 0, 1},
                java.util.Arrays.copyOfRange(ControllerClient.getControllerKeyEventUnityExt(0), 15, 20));

        // The touch moves from 60,60 to 90,75, which is dx 30 and dy 15, mostly along x and to the
        // right. A reading at 0,0 then puts 1 in slot 65.
        touch(60, 60);
        touch(90, 75);
        assertEquals("swipe right", 1, touch(0, 0)[65]);
        // Here the touch goes from 60,60 to 80,20, which is dx 20 and dy -40: mostly along y with
        // opposite signs. Slot 65 then reads 3.
        touch(60, 60);
        touch(80, 20);
        assertEquals("mostly along y, signs apart", 3, touch(0, 0)[65]);
        // Key 4 held with the touch at 200,120 sets slot 66 to 1.
        controllerService.setKey(0, 4, 1);
        assertEquals("click on the right", 1, touch(200, 120)[66]);
    }

    @Test
    public void commandsReachTheControllerService() {
        Application app = RuntimeEnvironment.getApplication();
        bound(app, false);
        // Controller 1 is connected first. Each following call shows up as the service's
        // lastCommand or changes the values the client reads back.
        controllerService.setConnectState(1, 1);
        ControllerClient.vibrateControllerStrength(1, 200);
        assertEquals("vibrate 1 200 ms", controllerService.lastCommand);
        ControllerClient.enterPairMode(1);
        assertEquals("enterPairMode 1", controllerService.lastCommand);
        ControllerClient.setStationRestart();
        assertEquals("setStationRestart", controllerService.lastCommand);
        // setAllControllerChannel returns 0, and controller 1's channel then reads 7.
        assertEquals(0, ControllerClient.setAllControllerChannel(7, 0));
        assertEquals(7, ControllerClient.getCtrChannel(1));
        ControllerClient.startControllerOtaUpdate(1, 0);
        // OTA progress reads 100 directly after the update is started.
        assertEquals(100, ControllerClient.getControllerOtaUpdateProgress());
        ControllerClient.setControllerShutdown(1);
        // Shutting controller 1 down changes its connection state from 1 to 0.
        assertEquals(0, ControllerClient.getControllerConnectionState(1));

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // From a music volume of 5, turnDownVolume lowers it by exactly one step.
        ControllerClient.turnDownVolume(app);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Binds a manager with an empty listener and the given autoUpdate value, then idles the main
     * looper so the connection has been delivered before the manager is returned.
     */
    private static CVControllerManager bound(Application app, boolean autoUpdate) {
        CVControllerManager manager = new CVControllerManager(app);
        manager.autoUpdate = autoUpdate;
        manager.setListener(new CVControllerListener() {
            public void onConnectStateChanged(int serialNum, int connectState) {
            }

            public void onChannelChanged(int serialNum, int channel) {
            }

            public void onBindSuccess() {
            }

            public void onBindFail() {
            }

            public void onMainControllerChanged(int serialNum) {
            }

            public void onThreadStart() {
            }
        });
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Keys 0 and 1 of controller 0 hold the touch x and y. The key array is read back right after
     * both are written.
     */
    private int[] touch(int x, int y) {
        controllerService.setKey(0, 0, x);
        controllerService.setKey(0, 1, y);
        return ControllerClient.getControllerKeyEventUnityExt(0);
    }
}

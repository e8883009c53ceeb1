/*
 * A single Robolectric test installs a controller service through CVControllerManagerTest, binds a
 * CVControllerManager with autoUpdate on, and acts as the headset by setting battery, connection
 * and key state on the returned object. Before reading the left CVController and the static
 * ControllerClient calls, it both advances the main looper and sleeps real time. It then sends
 * vibrate, channel, OTA and shutdown commands through ControllerClient, prints what the service
 * object recorded, and unbinds.
 */
package com.quasavex.cvclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The controller client as an app uses it (README): binds the headset's controller service (the
 * stand-in), connects a controller, sets its battery, presses a key and sends a few commands,
 * printing what CVControllerManager, CVController and ControllerClient report.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerClientExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ControllerServiceStandIn headset = CVControllerManagerTest.installControllerService(app);
        CVControllerManager manager = new CVControllerManager(app);
        // Set before binding so the manager updates itself from the start.
        manager.autoUpdate = true;
        manager.setListener(new CVControllerListener() {
            public void onConnectStateChanged(int serialNum, int connectState) {
                System.out.println("listener: onConnectStateChanged controller " + serialNum + " state " + connectState);
            }

            public void onChannelChanged(int serialNum, int channel) {
                System.out.println("listener: onChannelChanged " + channel);
            }

            public void onBindSuccess() {
                System.out.println("listener: onBindSuccess");
            }

            public void onBindFail() {
                System.out.println("listener: onBindFail");
            }

            public void onMainControllerChanged(int serialNum) {
                System.out.println("listener: onMainControllerChanged " + serialNum);
            }

            public void onThreadStart() {
                System.out.println("listener: onThreadStart");
            }
        });
        // Checked before binding, so it reflects only the installed service.
        System.out.println("service installed: " + ControllerClient.isControllerServiceExisted(app));
        manager.bindService();
        // Robolectric delivers the service connection on the main looper, so the bind completes
        // only at this idle.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("headset: left controller connects, battery 64, app button pressed");
        // All on controller 0, which the printout calls the left controller: battery 64,
        // connected, and key 3 set to 1, which the printout calls the app button.
        headset.setBattery(0, 64);
        headset.setConnectState(0, 1);
        headset.setKey(0, 3, 1);
        // Looper time and real time are both advanced: the looper runs posted callbacks, the sleep
        // lets the update thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100); // the manager's update thread polls every 10 ms
        CVController left = manager.getLeftController();
        System.out.println("CVController left: state " + left.getConnectState() + ", battery " + left.getBatteryLevel()
                + ", app button " + left.getButtonState(ButtonNum.app) + ", handness " + left.getHandness()
                + ", orientation " + Arrays.toString(left.getOrientation()) + ", position " + Arrays.toString(left.getPosition()));
        // Compared by reference, so it is true only if the manager returns the same CVController
        // object.
        System.out.println("main controller is left: " + (manager.getMainController() == left));
        System.out.println("ControllerClient: type " + ControllerClient.getType() + ", connection "
                + ControllerClient.getControllerConnectionState(0) + ", key event " + Arrays.toString(ControllerClient.getControllerKeyEvent(0)));
        int[] unity = manager.getControllerKeyEventUEExt(0);
        // copyOfRange(15, 20) takes elements 15 to 19, five values, the span the printout labels
        // as the app button.
        System.out.println("Unity key array (" + unity.length + "): app button " + Arrays.toString(Arrays.copyOfRange(unity, 15, 20)));

        // Command for controller 0 with strength 300; lastCommand shows what reached the service.
        ControllerClient.vibrateControllerStrength(0, 300);
        System.out.println("command vibrate -> service got: " + headset.lastCommand);
        // Sets a channel of 9 and reads it back through getCtrChannel(0).
        ControllerClient.setAllControllerChannel(9, 0);
        System.out.println("channel now " + ControllerClient.getCtrChannel(0));
        ControllerClient.startControllerOtaUpdate(0, 0);
        System.out.println("OTA progress " + ControllerClient.getControllerOtaUpdateProgress());
        // The key is released before shutdown, so it is not held across the shutdown.
        headset.setKey(0, 3, 0);
        ControllerClient.setControllerShutdown(0);
        // Lets the shutdown's effect reach the manager before the CVController's state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("after shutdown: CVController state " + left.getConnectState());
        manager.unbindService();
        // Read after unbinding to show the connection state ControllerClient reports once the
        // service is gone.
        System.out.println("unbound: connection " + ControllerClient.getControllerConnectionState(0));
    }
}

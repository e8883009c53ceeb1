/*
 * Tests StreamingService's background jobs, each from its real trigger: a native event sent
 * through NativeStandIn.activityEvent, a broadcast or a start intent. freshProcess clears the
 * USBBulkManager singleton by reflection, releases ControllerExecutor and traps System.exit, and
 * restoreExit removes the trap. bind() registers a callback that counts onTerminate calls in
 * terminated. advance moves the main looper in small steps with short real sleeps so the service's
 * own threads keep pace. startedServices drains the queue of started services, so each call sees
 * only the services started since the previous one.
 */
package quasavex.previewtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quasavex.previewtools.StreamingServiceTest.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;

import com.quasavex.cvclient.CVControllerManagerTest;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStandIn;
import com.quasavex.vractivity.PicoNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nativestub.NativeStandIn;
import quasavex.previewtools.controller.StreamingServiceController;
import quasavex.previewtools.executor.ControllerExecutor;
import quasavex.previewtools.network.usb.USBBulkManager;
import quasavex.previewtools.receiver.SettingChangeReceiver;

/** The service's background jobs, each from its real start: a native event, a broadcast, an intent. */
@RunWith(RobolectricTestRunner.class)
public class StreamingServiceBackgroundTest {
    private static final String USB_STATE = "android.hardware.usb.action.USB_STATE";
    private Application app;
    private int terminated;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Setting the private static instance to null makes the next getInstance build a new
        // manager, as in a new process.
        java.lang.reflect.Field usb = USBBulkManager.class.getDeclaredField("instance");
        usb.setAccessible(true);
        usb.set(null, null);
        ControllerExecutor.getInstance().release();
        // Needed because test_terminate_process ends the process with System.exit.
        com.unity3d.player.UnityPlayerNativeActivityPicoTest.trapExit();
    }

    @After
    public void restoreExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void aSilentPcLetsTheWatchdogEndTheSessionOnce() throws Exception {
        bind();
        // 2000 ms after this event the watchdog has ended the session once and started the
        // streaming.off service once.
        NativeStandIn.activityEvent(16385);
        advance(2000);
        assertEquals(1, terminated);
        assertEquals(1, startedServices("com.pico.developer.hub.streaming.off").size());

        // The same event again neither terminates a second time nor starts another streaming.off
        // service; the count is 0 because the earlier call drained the queue.
        NativeStandIn.activityEvent(16385);
        advance(2000);
        assertEquals(1, terminated);
        assertEquals(0, startedServices("com.pico.developer.hub.streaming.off").size());
    }

    @Test
    public void theVrSdksNativeActivityLeavesTheStreamingEngineAlone() throws Exception {
        bind();
        // Building this activity must not stop the service: the same event still leads to one
        // termination.
        Robolectric.buildActivity(PicoNativeActivity.class).setup();
        advance(200);
        NativeStandIn.activityEvent(16385); // the service's event thread still answers the PC
        advance(2000);
        assertEquals(1, terminated);
    }

    @Test
    public void disconnectStopsTheLoopsAndTheStream() throws Exception {
        bind();
        NativeStandIn.activityEvent(16385);
        advance(600);
        // Within 100 ms of this event the stream is stopped; over the following 3000 ms the last
        // keep-alive stays the same and no second termination comes, so both loops are gone.
        NativeStandIn.activityEvent(16386);
        advance(100);
        assertEquals("stream stopped", 1, terminated);
        String sent = NativeStandIn.last("nativeSendKeepAlive");
        advance(3000);
        assertEquals("no more keep-alives", sent, NativeStandIn.last("nativeSendKeepAlive"));
        assertEquals("no watchdog", 1, terminated);
    }

    @Test
    public void headsetReportCarriesTheControllersBatteries() throws Exception {
        ControllerServiceStandIn controllers = CVControllerManagerTest.installControllerService(app);
        // Controller batteries 77 and 55, both connected, and a headset capacity of 80 are
        // expected in the report as "80,77,55": headset first, then controller 0 and controller 1.
        controllers.setBattery(0, 77);
        controllers.setBattery(1, 55);
        controllers.setConnectState(0, 1);
        controllers.setConnectState(1, 1);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        bind();
        advance(200);
        NativeStandIn.activityEvent(16385);
        advance(200);
        assertEquals("80,77,55", NativeStandIn.last("nativeUpdateHmdAndCtrlState"));
    }

    @Test
    public void hubServiceRunsOneChainOnTheTestHub() throws Exception {
        // A sticky USB_STATE without extras is in place before the service starts, so it reads a
        // cable that is absent.
        app.sendStickyBroadcast(new Intent(USB_STATE));
        StreamingService service = Robolectric.buildService(StreamingService.class,
                new Intent(StreamingService.ACTION_START_STREAM).putExtra(StreamingService.EXTRA_ENABLE_TEST_HUB_DEMO, true))
                .create().startCommand(0, 1).get();
        // Two events 100 ms apart still give three starts of the demo service over 5.2 s, and
        // after the second event code none comes for 6 s.
        NativeStandIn.activityEvent(32770);
        advance(100);
        NativeStandIn.activityEvent(32770);
        advance(5100);
        assertEquals(3, startedServices("action.com.quasavex.hubservicedemo.on").size());
        NativeStandIn.activityEvent(32771);
        advance(6000);
        assertEquals(0, startedServices("action.com.quasavex.hubservicedemo.on").size());

        // Stopping sends the off action to the TestHubService component.
        service.onStopHubService();
        Intent off = startedServices("action.com.quasavex.hubservicedemo.off").get(0);
        assertEquals("com.quasavex.hubservicedemo.TestHubService", off.getComponent().getClassName());
    }

    @Test
    public void usbLinkComesUpWithTheCableAndClearsWhenItGoes() throws Exception {
        app.sendStickyBroadcast(new Intent(USB_STATE));
        Robolectric.buildService(StreamingService.class, new Intent(StreamingService.ACTION_START_STREAM))
                .create().startCommand(0, 1);
        String before = NativeStandIn.last("nativeSendKeepAlive");
        // Connected and configured together bring the bulk link up; waiting for a new keep-alive
        // shows the service reacted before its state is checked.
        app.sendStickyBroadcast(new Intent(USB_STATE).putExtra("connected", true).putExtra("configured", true));
        waitFor(() -> !java.util.Objects.equals(before, NativeStandIn.last("nativeSendKeepAlive")));
        assertEquals("usb", NativeStandIn.last("nativeInitBulk"));
        assertTrue(USBBulkManager.getInstance().initUsbBulk());

        // A disconnect broadcast on the main looper takes the link down and reports "none" to the
        // native side.
        app.sendStickyBroadcast(new Intent(USB_STATE).putExtra("connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(USBBulkManager.getInstance().initUsbBulk());
        assertEquals("none", NativeStandIn.last("nativeInitBulk"));

        // released and set up again: the cable is seen once more, and a second release is quiet
        USBBulkManager.getInstance().release();
        USBBulkManager.getInstance().init();
        String again = NativeStandIn.last("nativeSendKeepAlive");
        app.sendStickyBroadcast(new Intent(USB_STATE).putExtra("connected", true).putExtra("configured", true));
        waitFor(() -> !java.util.Objects.equals(again, NativeStandIn.last("nativeSendKeepAlive")));
        assertEquals("usb", NativeStandIn.last("nativeInitBulk"));
        USBBulkManager.getInstance().release();
        USBBulkManager.getInstance().release();
    }

    @Test
    public void settingsBroadcastsStopTheServiceAndEndTheProcess() throws Exception {
        bind();
        app.sendBroadcast(new Intent("action.quasavex.stop_stream_service"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a sender without the permission is not heard", 0, terminated);
        // Only a broadcast sent with PERMISSION_SEND_SETTINGS reaches the receiver; the first one,
        // without it, changes nothing.
        app.sendBroadcast(new Intent("action.quasavex.stop_stream_service"), SettingChangeReceiver.PERMISSION_SEND_SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, terminated);
        app.sendBroadcast(new Intent("action.quasavex.test_terminate_process"), SettingChangeReceiver.PERMISSION_SEND_SETTINGS);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // AssertionError is not a SecurityException, so it escapes the catch and fails the
            // test when no exit was trapped.
            throw new AssertionError("the process did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
    }

    @Test
    public void screenOffCancelsAPendingPromptAndHomeKeyIsLogged() throws Exception {
        IStreamService service = bind();
        // The screen is off when the stream starts, then on for 1000 ms and off again before the
        // prompt appears; 2000 ms later still no activity has been started.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        service.startStream("{\"transMode\":1}");
        advance(200);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(1000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(2000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A close-system-dialogs broadcast with reason "homekey" is logged as onHomeKeyDown.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onHomeKeyDown"));
    }

    @Test
    public void eventsWithoutTheServiceOrATimerTaskAreDropped() {
        // A handler with no service; there are no assertions, so the test passes as long as none
        // of the three calls throws.
        EventHandler orphan = new EventHandler(null, Looper.getMainLooper());
        orphan.handleMessage(Message.obtain(orphan, 1000)); // the authorization screen, service gone
        orphan.handleMessage(Message.obtain(orphan, 16)); // native activity stopped, no timer task
        orphan.handleMessage(Message.obtain(orphan, 512)); // image available, no timer task
    }

    @Test
    public void bootReceiverGetsBothActions() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent("action.quasavex.start_stream_service"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("onReceive ACTION_BOOT_COMPLETE "));
        assertTrue(logged("onReceive action.quasavex.start_stream_service"));
    }

    @Test
    public void controllerBindsAndUnbindsTheRealServiceOnce() {
        StreamingServiceController controller = StreamingServiceController.getInstance();
        controller.bindStreamingService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // One bind yields one connection; the second unbind adds nothing, leaving exactly one
        // unbound connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        controller.unBindStreamingService(app);
        controller.unBindStreamingService(app);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Binds through StreamingServiceTest.bound, then registers the counting callback; a
     * RemoteException is rethrown as AssertionError so the tests need not declare it.
     */
    private IStreamService bind() throws InterruptedException {
        IStreamService service = StreamingServiceTest.bound(app);
        try {
            service.registerTerminate(new ITerminate.Stub() {
                @Override
                public void onTerminate() {
                    terminated++;
                }
            });
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        return service;
    }

    /** Moves the clock on in small steps, so the service's event thread keeps up. */
    static void advance(int millis) throws InterruptedException {
        // Each 100 ms step of looper time is followed by a 10 ms real sleep; a last 20 ms sleep
        // and idle run what the service's threads posted, so advance(250) moves 300 ms.
        for (int i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> startedServices(String action) {
        List<Intent> found = new ArrayList<>();
        // Every queued intent is consumed, matching or not, so intents with other actions are lost
        // to later calls.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(next.getAction())) {
                found.add(next);
            }
        }
        return found;
    }

    private static boolean logged(String message) {
        // Matches the whole message exactly, only under tag PicoStream.
        return ShadowLog.getLogsForTag("PicoStream").stream().anyMatch(log -> log.msg.equals(message));
    }
}

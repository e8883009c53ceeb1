/*
 * Tests StreamingService as a client would use it, through the IStreamService binder: @Before
 * binds it and registers a callback that records reported states and received data. The lists are
 * CopyOnWriteArrayList so the test thread can read them while the service's threads add to them.
 * Tests start and stop streams, follow the authorization screen and the streaming activity, and
 * check native calls through NativeStandIn.last. The static helpers launched, bound and waitFor
 * are shared with the other streaming tests in this document and poll the main looper with short
 * real sleeps.
 */
package quasavex.previewtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.app.usage.UsageStatsManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nativestub.NativeStandIn;

@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {
    private static final String CONFIG = "{\"serverIp\":\"127.0.0.1\",\"transMode\":1,\"displayMode\":3}";
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private Application app;
    private IStreamService service;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        quasavex.previewtools.executor.ControllerExecutor.getInstance().release(); // a fresh process: no controllers yet
        service = bound(app);
        // Registered before any test runs, so the first state a stream reports, STARTING, is
        // already recorded.
        service.initStreamService(new IStreamCallback.Stub() {
            @Override
            public void NotifyStreamState(int state) {
                states.add(state);
            }

            @Override
            public void receiveData(byte[] data) {
                received.add(new String(data, StandardCharsets.UTF_8));
            }
        });
    }

    @Test
    public void startStreamAnswersTheNativeResultAndReportsStates() throws Exception {
        // MSG_OK comes back at once, while the states arrive later; STARTING and STARTED must be
        // the first two, in that order.
        assertEquals(StreamingService.MSG_OK, service.startStream(CONFIG));
        waitFor(() -> states.contains(StreamingService.STARTED));
        assertEquals(List.of(StreamingService.STARTING, StreamingService.STARTED), states.subList(0, 2));
    }

    @Test
    public void invalidConfigIsRejected() throws Exception {
        // Text that is not JSON and the empty string are both rejected, and neither reports any
        // state.
        assertEquals(StreamingService.MSG_INVALID_PARAM, service.startStream("not json"));
        assertEquals(StreamingService.MSG_INVALID_PARAM, service.startStream(""));
        assertEquals("nothing started", 0, states.size());
    }

    @Test
    public void sendDataReachesTheNativeSide() throws Exception {
        // The four bytes reach the native side, and the same text comes back through receiveData.
        service.sendData("ping".getBytes(StandardCharsets.UTF_8));
        assertEquals("4 bytes", NativeStandIn.last("nativeSendData"));
        assertEquals(List.of("ping"), received);
    }

    @Test
    public void allowOnTheAuthorizationScreenStartsTheNativeActivity() throws Exception {
        service.startStream(CONFIG);
        ActivityController<StreamAuthorityActivity> auth = launched(app, StreamAuthorityActivity.class);
        auth.get().findViewById(R.id.btn_authed).performClick();
        assertTrue(auth.get().isFinishing());
        ActivityController<StreamingNativeActivity> stream = launched(app, StreamingNativeActivity.class);
        waitFor(() -> states.contains(StreamingService.ACTIVITY_RESUMED));
        // While streaming, two Wi-Fi locks are held; after stopStream and destroy none remain.
        assertTrue(states.containsAll(List.of(10, StreamingService.ACTIVITY_STARTED, StreamingService.ACTIVITY_RESUMED)));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals("high-perf and low-latency locks", 2, shadowOf(wifi).getActiveLockCount());

        assertEquals(StreamingService.MSG_OK, service.stopStream("test"));
        waitFor(() -> stream.get().isFinishing());
        assertTrue(stream.get().isFinishing());
        stream.pause().stop().destroy();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void leavingTheAuthorizationScreenWithBackReportsItDestroyed() throws Exception {
        service.startStream(CONFIG);
        ActivityController<StreamAuthorityActivity> auth = launched(app, StreamAuthorityActivity.class);
        // Back followed by the full teardown must log authorize state 5.
        auth.get().onBackPressed();
        auth.pause().stop().destroy();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("PicoStream").stream()
                .anyMatch(log -> log.msg.equals("updateAuthorizeState : 5")));
    }

    @Test
    public void noSecondScreenOpensWhileThePromptIsInFront() throws Exception {
        service.startStream(CONFIG);
        launched(app, StreamAuthorityActivity.class);
        // The event arrives while the prompt is already in front; waitFor with a condition that is
        // never true serves as a fixed wait of 200 rounds. launched already consumed the prompt's
        // intent, so null means no second screen.
        NativeStandIn.activityEvent(32768);
        Thread.sleep(200);
        waitFor(() -> false);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePromptWaitsWhileTheSeeThroughSettingsAreInFront() throws Exception {
        long now = System.currentTimeMillis();
        // The usage stats show the see-through settings app used 1 s ago, which keeps the prompt
        // from opening right after STARTED.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.pvr.seethrough.setting")
                        .setFirstTimeStamp(now - 2000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
        service.startStream(CONFIG);
        waitFor(() -> states.contains(StreamingService.STARTED));
        Thread.sleep(200);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        Thread.sleep(1100); // usage stats go by the wall clock: the settings app is no longer in front
        // 25 steps of 100 ms give the service's retry time to open the prompt, which launched then
        // waits for.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        launched(app, StreamAuthorityActivity.class);
    }

    @Test
    public void denyOnTheAuthorizationScreenStopsTheStream() throws Exception {
        service.startStream(CONFIG);
        ActivityController<StreamAuthorityActivity> auth = launched(app, StreamAuthorityActivity.class);
        // Cleared after the prompt appears, so the list holds exactly the states the deny causes.
        states.clear();
        auth.get().findViewById(R.id.btn_deny).performClick();
        waitFor(() -> states.contains(StreamingService.STOPPED));
        assertEquals(List.of(StreamingService.STOPPING, StreamingService.STOPPED), states);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backDoublePressTerminatesTheSession() throws Exception {
        boolean[] terminated = new boolean[1];
        service.registerTerminate(new ITerminate.Stub() {
            @Override
            public void onTerminate() {
                terminated[0] = true;
            }
        });
        // This native event alone must lead to onTerminate.
        NativeStandIn.activityEvent(128);
        waitFor(() -> terminated[0]);
        assertTrue(terminated[0]);
    }

    @Test
    public void heartBeatsKeepTheSessionWhileThePcAnswers() throws Exception {
        service.startStream(CONFIG);
        boolean[] terminated = new boolean[1];
        service.registerTerminate(new ITerminate.Stub() {
            @Override
            public void onTerminate() {
                terminated[0] = true;
            }
        });
        // 40 steps of 100 ms are four seconds of looper time, enough for more than 3 keep-alives;
        // the controller part of the HMD state ends ",0,0" since no controllers were set up.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(Integer.parseInt(NativeStandIn.last("nativeSendKeepAlive")) > 3);
        assertTrue(NativeStandIn.last("nativeUpdateHmdAndCtrlState").endsWith(",0,0"));
        assertEquals(false, terminated[0]);
    }

    @Test
    public void settingsAndKeyBroadcastsReachTheNativeSide() throws Exception {
        String permission = quasavex.previewtools.receiver.SettingChangeReceiver.PERMISSION_SEND_SETTINGS;
        // Level 4 is passed on and 9 is not, since the last value stays "4"; the "recenter" reason
        // reaches nativeRedirect as an empty string.
        app.sendBroadcast(new Intent("pico.intent.action.set_log_level").putExtra("log_level", 4), permission);
        app.sendBroadcast(new Intent("pico.intent.action.set_log_level").putExtra("log_level", 9), permission);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recenter"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", NativeStandIn.last("nativeSetLogLevel"));
        assertEquals("", NativeStandIn.last("nativeRedirect"));
        service.forceDebuggable(true);
        assertEquals("true", NativeStandIn.last("nativeForceDebuggable"));
        assertEquals("no USB link", -1, service.initBulk());
    }

    @Test
    public void startWhileTheScreenIsOffWaitsForTheScreen() throws Exception {
        // With the screen off the stream still reaches STARTED but opens no prompt until the
        // screen comes back on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        service.startStream(CONFIG);
        waitFor(() -> states.contains(StreamingService.STARTED));
        Thread.sleep(200);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        launched(app, StreamAuthorityActivity.class);
    }

    /** Does Android's part of startActivity: builds the activity the app asked for. */
    static <T extends android.app.Activity> ActivityController<T> launched(Application app, Class<T> type) throws InterruptedException {
        // Polls the started activities and consumes ones of other classes on the way; if none of
        // the wanted class appears within waitFor's limit, the assertion fails with "<Name>
        // started".
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                intent[0] = next;
            }
            return intent[0] != null;
        });
        assertNotNull(type.getSimpleName() + " started", intent[0]);
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** The client's part: binds StreamingService and waits for its binder. */
    static IStreamService bound(Application app) throws InterruptedException {
        // A one-element array lets the connection callback hand the binder back; the connection
        // arrives on the main looper, so waitFor idles it.
        IStreamService[] service = new IStreamService[1];
        app.bindService(new Intent(app, StreamingService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = IStreamService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor(() -> service[0] != null);
        assertNotNull(service[0]);
        return service[0];
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle plus a 20 ms sleep, about four seconds; it returns without
        // failing when the condition never holds, so callers check afterwards, and the last idle
        // runs what was posted after the final check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

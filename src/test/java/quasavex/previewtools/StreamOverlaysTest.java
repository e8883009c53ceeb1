/*
 * Tests the overlay textures that a timer task hands to the renderer while StreamingNativeActivity
 * streams, observed through the values NativeStandIn.last records per native call. Before each
 * test the headset is put on the "PC-Link" Wi-Fi network and StreamingService is bound. streamWith
 * then starts a stream, clicks allow on the authorization screen and builds the streaming
 * activity. run moves the looper and the wall clock together in 100 ms steps, and endTheActivity
 * destroys the activity so its tasks stop before the next test.
 */
package quasavex.previewtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.connectivity.wifi.WifiAdapterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import nativestub.NativeStandIn;

/** The overlays the timer task hands to the renderer while the native activity streams. */
@RunWith(RobolectricTestRunner.class)
public class StreamOverlaysTest {
    /**
     * The %s is filled with true or false by String.format in streamWith, and the SSID matches the
     * network set in bind().
     */
    private static final String CONFIG = "{\"transMode\":1,\"displayMode\":3,\"ssid\":\"PC-Link\",\"enablePerfStats\":%s}";
    private Application app;
    private IStreamService service;
    private ActivityController<StreamingNativeActivity> stream;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WifiAdapterTest.headsetOnWifi(app, "PC-Link", 5180, 866, -50);
        service = StreamingServiceTest.bound(app);
    }

    @After
    public void endTheActivity() throws Exception {
        stream.destroy(); // releases the timer task, whose tasks would go on into the next test
        // Gives the released tasks time to wind down on both clocks.
        run(200);
    }

    @Test
    public void loadingFramesTurnOnceASecondUntilTheActivityStops() throws Exception {
        streamWith(false);
        long before = frames("texture0");
        run(2500);
        // 2500 ms with a frame once a second gives at least 2 new frames; the last upload has type
        // 0 and 2160 × 2160 × 4 = 18,662,400 bytes.
        assertTrue(frames("texture0") - before >= 2);
        assertEquals("type=0 size=" + 2160 * 2160 * 4, NativeStandIn.last("updateExternalTextureData"));

        stream.pause().stop();
        // 300 ms lets any tick already under way finish, after which the counter must stay fixed
        // for 1500 ms.
        run(300);
        long stopped = frames("texture0");
        run(1500);
        assertEquals(stopped, frames("texture0"));
    }

    @Test
    public void performancePanelReachesTheRendererUntilTheBackKeyHidesIt() throws Exception {
        streamWith(true);
        long before = frames("texture1");
        run(3000);
        assertTrue("performance textures", frames("texture1") > before);
        assertEquals("true", NativeStandIn.last("nativeShowMarkTexture"));

        NativeStandIn.activityEvent(64); // the controller's back key, held
        // 1200 ms is enough for the held back key to turn the mark texture off, after which the
        // panel's counter stops moving.
        run(1200);
        assertEquals("false", NativeStandIn.last("nativeShowMarkTexture"));
        long hidden = frames("texture1");
        run(1500);
        assertEquals(hidden, frames("texture1"));
    }

    @Test
    public void steamVrGoneForTwentyChecksEndsTheSession() throws Exception {
        streamWith(false);
        NativeStandIn.pcSteamVR(false);
        // 15 s is not yet enough to end the session; the loop then allows up to 80 × 100 ms = 8 s
        // more and stops as soon as the activity finishes.
        run(15000);
        assertEquals(false, stream.get().isFinishing());
        for (int i = 0; i < 80 && !stream.get().isFinishing(); i++) {
            run(100);
        }
        assertTrue(stream.get().isFinishing());
    }

    private ActivityController<StreamingNativeActivity> streamWith(boolean perfStats) throws Exception {
        service.startStream(String.format(CONFIG, perfStats));
        // Allowing on the authorization screen is what makes the service start the streaming
        // activity that the next line waits for.
        StreamingServiceTest.launched(app, StreamAuthorityActivity.class).get().findViewById(R.id.btn_authed).performClick();
        stream = StreamingServiceTest.launched(app, StreamingNativeActivity.class);
        run(200);
        return stream;
    }

    /** The headset's clock and the wall clock run on together (the overlay tasks run on real time). */
    private static void run(int millis) throws InterruptedException {
        // Rounds up to whole 100 ms steps: run(250) makes 3 steps, 300 ms on each clock.
        for (int i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static long frames(String texture) {
        String last = NativeStandIn.last(texture);
        // Reads the number before the first space of the last record, so "12 ..." gives 12; no
        // record gives 0.
        return last == null ? 0 : Long.parseLong(last.substring(0, last.indexOf(' ')));
    }
}

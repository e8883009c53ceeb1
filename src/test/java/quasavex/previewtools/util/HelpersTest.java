/*
 * Robolectric tests that call the app's static helpers on a simulated application and check each
 * result through a getter, a shadow, or a file read back from disk. Inputs go in through the
 * helper itself or through shadowed system properties, Build and storage. Each assertion therefore
 * holds only while writer and reader use the same file, store or key.
 */
package quasavex.previewtools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nativestub.NativeStandIn;
import quasavex.previewtools.CallBack;
import quasavex.previewtools.DpAudioJniInterface;
import quasavex.previewtools.PvrSurfaceTexture;
import quasavex.previewtools.StreamConfig;
import quasavex.previewtools.network.udp.networkcommunication.runnable.HmdHeartbeatRunnable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void streamConfigFileAndBigPictureFlag() throws Exception {
        // No config file exists yet, so the reader must fall back to a fresh StreamConfig's server
        // IP.
        assertEquals("no file: defaults", new StreamConfig().getServerIp(), FileUtil.getStreamConfig(app).getServerIp());
        // Written where getStreamConfig reads; the second SERVER_IP holds a colon, so the expected
        // IP is empty, not 10.1.2.3.
        FileUtil.writeToFile(app.getFilesDir() + "/config/config.txt", "SERVER_IP:10.1.2.3\nSRC_EYE_WIDTH:1920\nSERVER_IP:a:b\n");
        StreamConfig config = FileUtil.getStreamConfig(app);
        assertEquals("a later line overrides; a value with a colon is dropped", "", config.getServerIp());
        assertEquals(1920, config.getSrcEyeWidth());
        // Not asserted: with a config on disk this only has to return without throwing.
        DpAudioJniInterface.startAudioStream(app, "10.0.0.9");

        assertFalse(FileUtil.bigPicMode(app));
        File flags = new File(Environment.getExternalStorageDirectory(), "streaming_config.txt");
        // writeString needs the parent directory to exist.
        flags.getParentFile().mkdirs();
        Files.writeString(flags.toPath(), "use_big_picture = 1\n");
        assertTrue(FileUtil.bigPicMode(app));

        // The leading space after CUT_X is expected to stop parsing, keeping the width read on the
        // line before.
        FileUtil.writeToFile(app.getFilesDir() + "/config/config.txt", "SRC_EYE_WIDTH:1920\nCUT_X: 5\n");
        assertEquals("a value that is no number ends the read", 1920, FileUtil.getStreamConfig(app).getSrcEyeWidth());
        Files.writeString(flags.toPath(), "use_big_picture = yes\n");
        assertFalse(FileUtil.bigPicMode(app));
    }

    @Test
    public void heartbeatLoopEndsWhenItsThreadIsInterrupted() throws Exception {
        // Runs on its own thread so it can be interrupted; a loop that ignored the interrupt would
        // outlive the 2 s join.
        Thread loop = new Thread(new HmdHeartbeatRunnable());
        loop.start();
        Thread.sleep(100);
        loop.interrupt(); // as a pool's shutdownNow does
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void fileWritersReplaceOrOverwriteFromTheStart() throws Exception {
        String dir = app.getFilesDir().getPath();
        // Returns true only when the file is created; the second call finds it and returns false.
        assertTrue(FileUtil.createFile(dir, "log.txt"));
        assertFalse(FileUtil.createFile(dir, "log.txt"));
        // This overload takes the content first and writes from offset 0 without truncating, so XY
        // over abcdef leaves XYcdef.
        FileUtil.writeToFile("abcdef", dir + "/", "log.txt");
        FileUtil.writeToFile("XY", dir + "/", "log.txt");
        assertEquals("XYcdef", Files.readString(new File(dir, "log.txt").toPath()));
        // This overload takes the path first and replaces the whole file.
        FileUtil.writeToFile(dir + "/log.txt", "new");
        assertEquals("new", Files.readString(new File(dir, "log.txt").toPath()));
    }

    @Test
    public void preferencesKeepTheirOwnFiles() {
        SharedPreferenceHelper.setBooleanPreference(app, SharedPreferenceHelper.KEY_FIRST_LINK, true);
        SharedPreferenceHelper.setIntegerPreference(app, "count", 3);
        assertTrue(SharedPreferenceHelper.getBooleanPreference(app, SharedPreferenceHelper.KEY_FIRST_LINK));
        // The two helpers use separate stores, so the key set through SharedPreferenceHelper reads
        // false here.
        assertFalse(SharedPreferenceUtil.getBooleanPreference(app, SharedPreferenceHelper.KEY_FIRST_LINK));
        assertEquals(3, SharedPreferenceHelper.getIntegerPreference(app, "count", 0));

        assertFalse(SharedPreferenceUtil.getStartedFlag(app));
        SharedPreferenceUtil.setStartedFlag(app);
        SharedPreferenceUtil.setStatsEnabledFlag(app, true);
        SharedPreferenceUtil.setConnectMode(app, 2);
        assertTrue(SharedPreferenceUtil.getStartedFlag(app));
        assertTrue(SharedPreferenceUtil.getBooleanPreference(app, SharedPreferenceUtil.KEY_ENABLE_STATS));
        assertEquals(2, SharedPreferenceUtil.getIntegerPreference(app, SharedPreferenceUtil.KEY_APPLICATION_CONNECT_MODE_FLAG, 0));
        // No PC was ever stored, so this is null.
        assertEquals(null, SharedPreferenceUtil.getConnectPC(app));
    }

    @Test
    public void appUtilsReadTheDeviceAndCompareVersions() {
        assertEquals("1.3.3", AppUtils.getVersionName(app));
        ShadowSystemProperties.override("sys.usb.config", "accessory,adb");
        assertTrue(AppUtils.isInAccessoryMode());
        ShadowSystemProperties.override("pxr.vendorhw.product.model", "Model X");
        assertEquals("Model X", AppUtils.getProductName());
        ShadowSystemProperties.override("ro.pvr.internal.version", "1.0-userdebug");
        ShadowSystemProperties.override("persist.log.tag", "I");
        assertTrue("a debug build lowers the log level", AppUtils.setSystemLogLevel());

        // The type comes from the serial: PA7H00001 gives NEO3, PA8000001 gives Phoenix, and the
        // bare PA7 gives unsupported.
        ShadowBuild.setSerial("PA7H00001");
        assertEquals(Constants.NEO3_SERIES, AppUtils.getDeviceType());
        ShadowBuild.setSerial("PA8000001");
        assertEquals(Constants.PHOENIX_SERIES, AppUtils.getDeviceType());
        ShadowBuild.setSerial("PA7");
        assertEquals(Constants.UNSUPPORTED_DEVICE, AppUtils.getDeviceType());

        // Worked cases: 1.2.3 against 1.2.0 is Match, 1.1.9 against 1.2.0 is High, 2.0.0 against
        // 1.9.0 is Low; the two-part 1.2 gives Error.
        assertEquals(AppUtils.VersionMatchState.Match, AppUtils.versionMatching("1.2.3", "1.2.0"));
        assertEquals(AppUtils.VersionMatchState.High, AppUtils.versionMatching("1.1.9", "1.2.0"));
        assertEquals(AppUtils.VersionMatchState.Low, AppUtils.versionMatching("2.0.0", "1.9.0"));
        assertEquals(AppUtils.VersionMatchState.Error, AppUtils.versionMatching("1.2", "1.2.0"));
    }

    @Test
    public void usbDebuggingAndForegroundNotification() {
        SettingUtil.setUSBDebugState(app, true);
        assertTrue(SettingUtil.getUSBDebugState(app));
        SettingUtil.setUSBDebugState(app, false);
        assertTrue("left on unless CLOSE_USB_DEBUG", SettingUtil.getUSBDebugState(app));

        // The service is built by Robolectric so that its shadow records the foreground
        // notification and the stop.
        Service service = Robolectric.buildService(PlainService.class).create().get();
        NotificationUtil.startForeground(service, "Stream", "stream_channel", 7);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification must carry FLAG_NO_CLEAR, and its channel must be registered under the
        // given id.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("stream_channel"));
        NotificationUtil.stopForeground(service);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nativeCallbacksAndFramesReachTheirTargets() {
        List<String> events = new ArrayList<>();
        CallBack callBack = new CallBack();
        callBack.setEventFromNativeListener(new CallBack.OnEventFromNativeListener() {
            public void onControllerBackLongEvent() { events.add("long"); }
            public void onControllerBackDoubleEvent() { events.add("double"); }
            public void onNativeInitializedEvent() { events.add("initialized"); }
            public void onNativeImageAvailableEvent() { events.add("image"); }
        });
        // Five codes are sent but four events are expected in order, so exactly one code from 0 to
        // 4 must reach no listener method.
        for (int code = 0; code <= 4; code++) {
            callBack.onCallBackFromNative(code);
        }
        assertEquals(List.of("long", "double", "initialized", "image"), events);

        NativeStandIn.last("load the native library");
        // Texture name 3 and native handle 42; a frame must reach the native side carrying that
        // handle.
        PvrSurfaceTexture texture = new PvrSurfaceTexture(3, 42);
        assertTrue(texture.getSurface().isValid());
        texture.onFrameAvailable(new SurfaceTexture(3));
        assertTrue(NativeStandIn.last("onFrameAvailableNative").startsWith("handle=42 "));
        // Releasing must invalidate the Surface that was handed out earlier.
        texture.releaseSurface();
        assertFalse(texture.getSurface().isValid());
    }

    /**
     * Service is abstract, so buildService needs this minimal subclass; onBind offers no binding.
     */
    public static class PlainService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}

/*
 * Robolectric tests that drive PvrClient against PvrServiceManager from a plain host activity.
 * They cover registration and the parameter, tracking, battery, brightness, proximity and display
 * calls answered through the service, and status notifications turned into UnityPlayer messages or
 * key events. They also cover key handling for tracking reset, launcher start and volume,
 * property-backed CPU level handling in VRConfigUtils, and language-aware lookups in VRResUtils.
 * startClient runs before each test and leaves a registered client whose service every test
 * reaches through PvrClient.mManager. The main looper is idled after calls whose effects are
 * posted.
 */
package com.brilerel.vrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.pvr.pvrservice.PvrServiceManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nativestub.NativeStandIn;

@RunWith(RobolectricTestRunner.class)
public class VRSdkTest {
    private KeyRecordingActivity activity;
    private PvrClient client;

    /** A host activity (not the Unity one) that records the key events it gets. */
    public static class KeyRecordingActivity extends Activity {
        /**
         * Every key event delivered to the activity is kept in arrival order and reported as
         * handled.
         */
        final List<KeyEvent> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event);
            return true;
        }
    }

    @Before
    public void startClient() {
        // setup() drives the activity through create, start and resume, so it is a live host for
        // the client.
        activity = Robolectric.buildActivity(KeyRecordingActivity.class).setup().get();
        // A battery capacity of 64 is what getHmdBatteryInfo and getHmdBatteryLevel must report in
        // the first test.
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        QuasavexSDK.getSDKVersion(); // the VR runtime is loaded first, as the Unity activity does
        client = new PvrClient(activity);
        client.initNative();
        // Runs the work initNative posted to the main looper, so the client is registered before
        // any test reads the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clientRegistersWithTheServiceAndItsCallsAnswerFromIt() {
        PvrServiceManager service = PvrClient.mManager;
        // state() is passed as the failure message, so a mismatch prints the whole service state.
        assertTrue(service.state(), service.state().contains("callbacks=true/true"));
        assertTrue(NativeStandIn.last("updateDisplayInfo").startsWith("DisplayInfo{"));
        // A result of 0 from setParameter means accepted; the value then reads back as the same
        // text and, through lens info, as the float 0.065.
        assertEquals(0, client.setParameter("ipd", "0.065"));
        assertEquals("0.065", client.getParameter("ipd", 0));
        assertEquals(0.065f, client.getLensInfo().ipd, 0.0001f);
        // The timestamp passed in comes back in the tracking data.
        assertEquals(42, client.getTrackingDataExt(42).timestamp);
        assertTrue(client.getShareMemFd() > 0);
        assertEquals(64, client.getHmdBatteryInfo().level);
        assertEquals(64, PvrClient.getHmdBatteryLevel());
        client.hmdSetScreenBrightness(90);
        assertEquals(90, client.hmdGetScreenBrightness());
        assertEquals(1, client.hmdIsExist());
        service.setProximity(1);
        // A proximity value set on the service side is what the client reads back.
        assertEquals(1, client.hmdGetProximitySensorStatus());
        service.interruptDisplay(16666);
        // The interrupt value reaches the native side as its decimal text.
        assertEquals("16666", NativeStandIn.last("displayInterrupt"));
        client.startVRMode();
        client.setTrackingMode(2);
        client.onPause();
        // onPause records the paused lifecycle and keeps VR mode 1, brightness 90 and tracking
        // mode 2 set earlier.
        assertTrue(service.state(), service.state().contains("lifecycle=paused vrMode=1 brightness=90 trackingMode=2"));
        client.onDestroy();
        assertTrue(service.state().contains("lifecycle=destroyed"));
    }

    @Test
    public void statusChangesReachUnityAndKeysBecomeKeyEvents() {
        // Unity messages are addressed to this object name, as in
        // VRManager.onHmdOrientationReseted().
        HomeKeyReceiver.unityObjectName = "VRManager";
        PvrClient.mManager.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_ORIENTATION_RESETTED, new int[0]);
        // The array {2, 1, 0} becomes a KEYCODE_BUTTON_A down event on the host activity, as the
        // asserts below check.
        PvrClient.mManager.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_KEY_EVENT, new int[]{2, 1, 0});
        PvrClient.mManager.notifyClientStatus(PvrClient.PVR_CLIENT_STATUS_KEY_EVENT, new int[]{1, 1, 0}); // only key 2 outside Unity
        // Status handling is posted to the main looper, so it must run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("VRManager.onHmdOrientationReseted()"));
        // Exactly one event arrives, because the key 1 notification is dropped outside Unity.
        assertEquals(1, activity.keys.size());
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, activity.keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, activity.keys.get(0).getAction());

        client.handleKeyEvent(new PvrClient.PvrKeyEvent(0, 1, 10)); // held: resets tracking once
        client.handleKeyEvent(new PvrClient.PvrKeyEvent(0, 0, 0));  // its release opens nothing
        // The held key reset tracking once, recorded both natively with argument 1 and on the
        // service.
        assertEquals("1", NativeStandIn.last("resetTrackingForHmd"));
        assertTrue(PvrClient.mManager.state().contains("last=resetTracking 1"));
        // No activity has started yet: the release that follows a hold does not count as a short
        // press.
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.handleKeyEvent(new PvrClient.PvrKeyEvent(0, 0, 0));  // a short press opens the launcher
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lguplus.vr5gPicoHybrid.MainActivity", launcher.getComponent().getClassName());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Volume starts at 5 so the steps can be counted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Eight events for key 3 held down, with repeat counts 0 to 7.
        for (int repeat = 0; repeat <= 7; repeat++) {
            client.handleKeyEvent(new PvrClient.PvrKeyEvent(3, 1, repeat));
        }
        // Only every third repeat steps the volume, so three steps take it from 5 to 8.
        assertEquals("steps on repeats 0, 3 and 6", 8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void configurationComesFromTheHeadsetsProperties() {
        // Overrides the system property so VRConfigUtils sees CPU level 3.
        org.robolectric.shadows.ShadowSystemProperties.override("persist.pvr.cpu_level", "3");
        VRConfigUtils.saveCpuGpuLevel();
        // save keeps 3, reset writes 0, and restore puts the saved 3 back.
        VRConfigUtils.resetCpuGpuLevel();
        assertEquals("0", VRConfigUtils.get("persist.pvr.cpu_level", ""));
        VRConfigUtils.restoreCpuGpuLevel();
        assertEquals("3", VRConfigUtils.get("persist.pvr.cpu_level", ""));

        org.robolectric.shadows.ShadowSystemProperties.override("pvr.service.java", "0");
        // Clearing the shared manager with pvr.service.java set to 0 makes the next client start
        // with no service.
        PvrClient.mManager = null;
        PvrClient withoutService = new PvrClient(activity);
        assertEquals("no service: the defaults", -1, withoutService.setParameter("ipd", "0.06"));
        assertNull(withoutService.getDisplayInfo());
        // Turns the property back on so later clients get the service again.
        org.robolectric.shadows.ShadowSystemProperties.override("pvr.service.java", "1");
    }

    @Test
    public void resJsonAnswersByPathTableAndLanguage() {
        // The language table is chosen from the default locale at load time.
        Locale.setDefault(Locale.ENGLISH);
        VRResUtils.loadRes(activity);
        assertEquals("Allow storage access on the phone screen",
                VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXT, VRResUtils.TYPE_TEXT));
        // Colors come back as ARGB ints; 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXTCOLOR, VRResUtils.TYPE_COLOR));
        // SDK_INT is forced to 25 and set back to 35 in finally, so a failing assert does not
        // leave later tests on level 25.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 25);
        try {
            assertEquals("below API 26 the alpha stays", 0xCC333333, VRResUtils.getColorRes("toast_background"));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(18, VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXTSIZE, VRResUtils.TYPE_TEXTSIZE));
        assertEquals(2, VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.ID_TYPE, VRResUtils.TYPE_VALUE));
        assertEquals(1080f, VRResUtils.getFloatValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_WIDTH, VRResUtils.TYPE_VALUE), 0f);
        assertEquals("/sdcard/brilerel/phoenix/main_screen.png", VRResUtils.getDrawableLocation("main_screen"));
        assertEquals(2, VRResUtils.getCharSpace("title"));
        assertNotNull(VRResUtils.getObjectArray("config.boundary_dialog", VRResUtils.TYPE_OBJECT));
        // A key missing from the table reads as 0 rather than throwing.
        assertEquals("missing key", 0, VRResUtils.getIntValue("config.lg_hmd_permission_toast.none", VRResUtils.TYPE_VALUE));
        // An unknown config key gives null.
        assertNull(VRResUtils.getConfigString("none"));

        Locale.setDefault(Locale.CHINESE);
        // onConfigChanged reloads the tables for the new default locale, here Chinese.
        VRResUtils.onConfigChanged(activity);
        assertEquals("请戴上头盔", VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.TEXT.ID_TEXT, VRResUtils.TYPE_TEXT));
        assertEquals("the language table's size first", 20, VRResUtils.getTextSize("body"));
        assertEquals("default_lang for a key the language lacks", "Allow storage access on the phone screen",
                VRResUtils.getLangString("permission_hint"));
        // English is restored and reloaded so the static tables do not carry Chinese into other
        // tests.
        Locale.setDefault(Locale.ENGLISH);
        VRResUtils.onConfigChanged(activity);
    }
}

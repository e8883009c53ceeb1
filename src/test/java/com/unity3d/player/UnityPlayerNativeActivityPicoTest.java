package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brilerel.vrlib.HomeKeyReceiver;
import com.brilerel.vrlib.LoadingUtils;
import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.VRToastActivity;
import com.pvr.PvrManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityPicoTest {
    private Application app;
    private ActivityController<UnityPlayerNativeActivityPico> controller;
    private UnityPlayerNativeActivityPico activity;

    /** System.exit ends the process in places; a run traps it instead. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @Before
    public void start() {
        trapExit();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        HomeKeyReceiver.unityObjectName = "VRManager";
        UnityPlayerNativeActivityPico.activitypico = null;
        controller = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void createShowsTheLoadingScreenOverUnityUntilMessage1() {
        assertEquals(9999, QuasavexSDK.cpuLevel);
        assertTrue(QuasavexSDK.isunitylogo);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertEquals("player and loading layout", 2, root.getChildCount());
        assertTrue(player().calls.contains("resume"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingUtils.LOADING_MILLIS + 100));
        assertFalse(QuasavexSDK.isunitylogo);
        assertFalse(LoadingUtils.shouldFinish);
        assertEquals(1, root.getChildCount());
        assertTrue(PvrManager.getInstance(activity).getSystemFeature(0).startsWith("1,SurfaceView--"));
    }

    @Test
    public void keysAndPhoneStateReachUnity() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1001));
        assertTrue(player().calls.toString(), last(player()).contains("keyCode=" + KeyEvent.KEYCODE_BUTTON_A + ","));

        UnityPlayer.messages.clear();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VRManager.phoneStateCallback({\"status\":\"1\",\"phoneNumber\":\"5551234\"})", UnityPlayer.messages.get(0));

        controller.pause();
        assertTrue(last(player()).equals("pause"));
        try {
            controller.stop().destroy();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertTrue(player().calls.contains("quit"));
    }

    @Test
    public void castDisplaysCountOnlyWithWirelessDisplayOnAndSurfacesReachTheRuntime() {
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", 3); // Display.TYPE_WIFI
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.Pvr_isPresentationExisted());
        ShadowSystemProperties.override("persist.pvr.wfd.enable", "1");
        assertTrue(activity.Pvr_isPresentationExisted());

        int before = QuasavexSDK.displaysAdded;
        activity.surfaceCB.surfaceCreated(null);
        assertEquals(before + 1, QuasavexSDK.displaysAdded);
    }

    @Test
    public void toastActivityOpensAndCloses() {
        UnityPlayerNativeActivityPico.startToastActivity(activity, "Put on", null, null, null);
        Intent toast = shadowOf(activity).getNextStartedActivity();
        ActivityController<VRToastActivity> shown = Robolectric.buildActivity(VRToastActivity.class, toast).setup();
        assertEquals(shown.get(), VRToastActivity.getShown());
        UnityPlayerNativeActivityPico.finishToastActivity(activity);
        assertTrue(shown.get().isFinishing());
    }

    private UnityPlayer player() {
        return activity.mUnityPlayer;
    }

    private static String last(UnityPlayer player) {
        return player.calls.get(player.calls.size() - 1);
    }
}

/*
 * Robolectric tests cover PicoNativeActivity's handling of keys, handler messages and resume
 * around the guardian dialog and the see-through setting, and VRActivity's calls into its native
 * object. setUp registers a launcher activity for the see-through setting package so that intents
 * to it resolve. It also resets QuasavexSDK's static dialogState and isunitylogo, which tests
 * change. The VRActivity test compares NativeStandIn.last for each native method with the
 * activity's nativePtr plus the expected argument.
 */
package com.quasavex.vractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.brilerel.vrlib.QuasavexSDK;
import com.brilerel.vrlib.VRDataUtils;
import com.pvr.pvrservice.PvrServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import nativestub.NativeStandIn;

@RunWith(RobolectricTestRunner.class)
public class VRActivitiesTest {
    private Application app;

    /** The headset's part: its see-through setting app is installed. */
    public static void installSeeThroughSetting(Application app) {
        // The ResolveInfo is registered for a launcher ACTION_MAIN intent aimed at the setting's
        // package, so a launch intent for that package resolves to its MainActivity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = VRDataUtils.SEE_THROUGH_SETTING_PACKAGE;
        info.activityInfo.name = VRDataUtils.SEE_THROUGH_SETTING_PACKAGE + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(VRDataUtils.SEE_THROUGH_SETTING_PACKAGE), info);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installSeeThroughSetting(app);
        // With dialogState at -1, keys pass through. The guardian test sets it to 0 to put the
        // dialog up.
        QuasavexSDK.dialogState = -1;
        QuasavexSDK.isunitylogo = false;
    }

    @Test
    public void guardianTakesTheKeysWhileItsDialogIsUp() {
        PicoNativeActivity activity = Robolectric.buildActivity(PicoNativeActivity.class).setup().get();
        // With no dialog up, key 1001 starts nothing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 1001));
        assertNull("no dialog: the key goes on", shadowOf(activity).getNextStartedActivity());

        QuasavexSDK.dialogState = 0;
        // While the dialog is up, onKeyDown consumes the A button and returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 1001)); // 1001 is the confirm key, 96
        // Releasing the confirm key starts the see-through setting with type 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(VRDataUtils.EXTRA_SEE_THROUGH_TYPE, -1));

        // Message 4 sent to the static handler and run on the main looper also starts the setting
        // with type 2.
        PicoNativeActivity.mHandler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(VRDataUtils.EXTRA_SEE_THROUGH_TYPE, -1));

        // With isunitylogo true, back finishes the activity.
        QuasavexSDK.isunitylogo = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back during the logo finishes", activity.isFinishing());
    }

    @Test
    public void resumeAfterA6DofResetOpensTheSeeThroughSetting() {
        // The parameter is set before the activity starts, so its resume sees the head reset. The
        // 600 ms idle covers the delayed launch of the setting.
        PvrServiceManager.getInstance(app, null).setParameter("6dof_head_reset", "1");
        PicoNativeActivity activity = Robolectric.buildActivity(PicoNativeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(VRDataUtils.SEE_THROUGH_SETTING_PACKAGE, setting.getComponent().getPackageName());
        // This path opens the setting without a type extra.
        assertFalse(setting.hasExtra(VRDataUtils.EXTRA_SEE_THROUGH_TYPE));
        // The parameter is set back to 0 so that later tests starting the activity don't open the
        // setting.
        PvrServiceManager.getInstance(app, null).setParameter("6dof_head_reset", "0");
    }

    @Test
    public void vrActivityReachesItsNativeObject() throws Exception {
        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        VRActivity activity = controller.get();
        // Every native call is expected to pass the activity's nativePtr followed by its argument.
        String ptr = "ptr=" + activity.nativePtr + " ";
        assertEquals(ptr + "0", NativeStandIn.last("nativeResume"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // No real surface is created, so the callbacks registered on the surface view's holder are
        // called by hand with a 100 by 100 size.
        for (SurfaceHolder.Callback callback : shadowOf(activity.MySurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.MySurfaceView.getHolder());
            callback.surfaceChanged(activity.MySurfaceView.getHolder(), 0, 100, 100);
        }
        assertEquals(ptr + "0", NativeStandIn.last("nativesurfaceCreated"));
        assertEquals(ptr + "0", NativeStandIn.last("nativesurfaceChanged"));
        activity.RenderEventPush(7);
        assertEquals(ptr + "7", NativeStandIn.last("nativeRenderEventPush"));

        // A 4 by 4 PNG is written to the cache directory, and setRt decodes it into bt.
        java.io.File picture = new java.io.File(app.getCacheDir(), "input.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        VRActivity.bitmapPath = picture.getPath();
        activity.setRt();
        assertEquals(4, activity.bt.getWidth());
        // With invalid image data disallowed, the missing file decodes to null. setRt then leaves
        // bt null without throwing.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        VRActivity.bitmapPath = new java.io.File(app.getCacheDir(), "missing.png").getPath();
        activity.setRt(); // nothing to upload, and the caller goes on
        assertEquals(null, activity.bt);

        // SDK_INT is set to 18 to reach the navigation-bar branch of hideBottomUIMenu. The finally
        // block sets it to 35 whether or not the assertion passes.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 18);
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            activity.hideBottomUIMenu();
            assertEquals("API 18 hides the navigation bar", View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                    activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
        // Pausing and destroying must each reach the native object with the same pointer.
        controller.pause().stop().destroy();
        assertEquals(ptr + "0", NativeStandIn.last("nativePause"));
        assertEquals(ptr + "0", NativeStandIn.last("nativeDestroy"));
    }
}

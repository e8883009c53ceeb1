package com.brilerel.vrlib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;

/**
 * The SDK's runtime data: the headset's settings (boundary, eye tracking, wireless display), the
 * app's own settings-backed statuses, the displays (HDMI second screen, mirroring, the VR shell),
 * storage permission, and the see-through setting and toast screens it opens.
 */
public class VRDataUtils {
    private static final String TAG = "VRDataUtils";
    public static final String SEE_THROUGH_SETTING_PACKAGE = "com.pvr.seethrough.setting";
    public static final String EXTRA_SEE_THROUGH_TYPE = "type";
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int DISPLAY_TYPE_HDMI = 2;
    /** MSAA samples the portal SDK renders with (VR9). */
    public static int msaaSamples;

    // ---- the headset's settings (system properties) ----

    public static int getGlobalBoundaryEnableStatus() {
        return property("persist.pvr.boundary.enable", 1);
    }

    /** The boundary switch of business (2B) headsets. */
    public static int get2BGlobalBoundaryEnableStatus() {
        return property("persist.pvr.2b.boundary.enable", 1);
    }

    public static int getEyeTrackingEnableStatus() {
        return property("persist.pvr.eyetracking.enable", 0);
    }

    /** Wireless display (casting) is on. */
    public static int getWFDEnableStatus() {
        return property("persist.pvr.wfd.enable", 0);
    }

    // ---- the app's statuses (settings) ----

    /** 1 while mirroring: the picture bypasses the presentation displays. */
    public static int getBypassPresentationStatus(Context context) {
        return setting(context, "pvr_bypass_presentation", 0);
    }

    public static boolean isMirroringMode(Context context) {
        return getBypassPresentationStatus(context) == 1;
    }

    public static int getHighStatus(Context context) {
        return setting(context, "pvr_high_status", 0);
    }

    /** 1 when the app runs inside the VR shell. */
    public static int getShellMode(Context context) {
        return setting(context, "pvr_shell_mode", 0);
    }

    public static int getForceCancelUnityPauseStatus(Context context) {
        return setting(context, "pvr_force_cancel_unity_pause", 0);
    }

    public static int getAppBoundaryEnableStatus(Context context) {
        return setting(context, "pvr_app_boundary_enable", 1);
    }

    public static int getAppEyeTrackingEnableStatus(Context context) {
        return setting(context, "pvr_app_eyetracking_enable", 0);
    }

    /** 0 or 1 asks for that single-buffer mode; -1 leaves the system's. */
    public static int getSingleBufferFlag(Context context) {
        return setting(context, "pvr_single_buffer", -1);
    }

    // ---- displays ----

    public static int getDisplayType(Display display) {
        return display.getType();
    }

    public static boolean isHDMISecondScreenExist(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : displayManager.getDisplays()) {
            if (getDisplayType(display) == DISPLAY_TYPE_HDMI) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVRShellDisplayExist(DisplayManager displayManager) {
        for (Display display : displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
            if (display.getName().contains("VRShell")) {
                return true;
            }
        }
        return false;
    }

    /** A part of the view is not visible on the screen. */
    public static boolean isViewCovered(View view) {
        Rect visible = new Rect();
        return !view.getGlobalVisibleRect(visible) || visible.width() < view.getWidth()
                || visible.height() < view.getHeight();
    }

    /** The phone screen's picture named by res.json (lg_phone_main_screen.image.drawable). */
    public static Bitmap getLoacalBitmap() {
        String path = VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_MAIN_SCREEN.IMAGE.ID_DRAWABLE, VRResUtils.TYPE_DRAWABLE);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static void initPortalSdk(int samples) {
        msaaSamples = samples;
        Log.d(TAG, "initPortalSdk msaa " + samples);
    }

    public static void setTopApp(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(activity.getTaskId(), 0);
    }

    // ---- storage permission ----

    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyStoragePermissions(Activity activity) {
        if (!hasStoragePermission(activity)) {
            activity.requestPermissions(STORAGE_PERMISSIONS, 0);
        }
    }

    // ---- screens the SDK opens ----

    /** Needs the context loadRes was given. */
    public static boolean getSeeThroughSettingExist() {
        Context context = VRResUtils.context;
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(SEE_THROUGH_SETTING_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void Pvr_callSeeThroughSetting(Activity activity) {
        Pvr_callSeeThroughSetting(activity, -1);
    }

    /** extraType -1 opens the setting plainly; others say which key asked (0 up, 1 down, 2 confirm). */
    public static void Pvr_callSeeThroughSetting(Activity activity, int extraType) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(SEE_THROUGH_SETTING_PACKAGE);
        if (intent == null) {
            Log.d(TAG, "no see-through setting");
            return;
        }
        if (extraType != -1) {
            intent.putExtra(EXTRA_SEE_THROUGH_TYPE, extraType);
        }
        activity.startActivity(intent);
    }

    /** Null texts show the permission hint of res.json. */
    public static void startToastActivity(Activity activity, String firstText, String secondText, String thirdText,
                                          String fourthText) {
        Intent intent = new Intent(activity, VRToastActivity.class);
        intent.putExtra(VRToastActivity.EXTRA_TEXTS, new String[]{firstText, secondText, thirdText, fourthText});
        activity.startActivity(intent);
    }

    public static void finishToastActivity(Activity activity) {
        VRToastActivity.finishShown();
    }

    private static int setting(Context context, String name, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), name, defaultValue);
    }

    private static int property(String key, int defaultValue) {
        try {
            return Integer.parseInt(VRConfigUtils.get(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The Unity activity's screen receiver: it holds one, and nothing reads the screen's state.
     */
    public static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}

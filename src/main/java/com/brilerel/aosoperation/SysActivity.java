package com.brilerel.aosoperation;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.pvr.pvrservice.PvrServiceManager;

/**
 * System operations of the SDK: the app window's and the system's screen brightness, and the
 * headset service's 6DoF state.
 */
public class SysActivity {
    /** 1..255 sets the window's brightness; 0 or less hands it back to the system. */
    public static void Pvr_setAPPScreen_Brightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 255) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** The system's screen brightness, 0..255. */
    public static int Pvr_GetScreen_Brightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /** The headset's 6DoF head tracking was reset (its origin is lost), as the service reports. */
    public static boolean isHead6dofReset(Context context) {
        return "1".equals(PvrServiceManager.getInstance(context, null).getParameter("6dof_head_reset"));
    }

    public static boolean isService6dofStopped(Context context) {
        return "1".equals(PvrServiceManager.getInstance(context, null).getParameter("6dof_service_stopped"));
    }
}

/*
 * Static device helpers: one reads the current USB link state without keeping a receiver, and the
 * other converts density-independent pixels to pixels.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import quasavex.previewtools.PicoStreamApplication;
import quasavex.previewtools.bean.ConnectionInfo;

/**
 * device related helpers
 */
public class DeviceUtils {

    /**
     * Reads the last sticky USB_STATE broadcast.
     */
    public static ConnectionInfo getConnectionInfo() {
        ConnectionInfo info = new ConnectionInfo();
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        // Registering a null receiver only returns the latest sticky USB_STATE intent, or null if
        // none was ever sent.
        Intent intent = PicoStreamApplication.getAppContext().registerReceiver(null, filter);
        // With no sticky intent, usbConnected keeps its default false.
        if (intent != null) {
            info.usbConnected = intent.getBooleanExtra("connected", false)
                    && intent.getBooleanExtra("configured", false);
        }
        return info;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}

/*
 * Turns the global ADB_ENABLED setting on or off and reads it back; writing global settings needs
 * the WRITE_SECURE_SETTINGS permission.
 */
package quasavex.previewtools.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * USB调试开关的设置与读取工具类
 */
public class SettingUtil {

    public static void setUSBDebugState(Context mContext, boolean state) {
        ContentResolver cr = mContext.getContentResolver();
        if (state) {
            // 开启usb调试开关
            Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        } else {
            // The setting is only switched off when Constants.CLOSE_USB_DEBUG is true; otherwise
            // the call just logs.
            if (Constants.CLOSE_USB_DEBUG) {
                Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 0);
            } else {
                PicoLogUtils.d("不关闭usb调试开关");
            }
        }
    }

    public static boolean getUSBDebugState(Context mContext){
        ContentResolver cr = mContext.getContentResolver();
        boolean val = false;
        try{
            // A missing setting throws here, and the method then returns false.
            val = Settings.Global.getInt(cr,Settings.Global.ADB_ENABLED ) !=0;
        }catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        return val;
    }


}

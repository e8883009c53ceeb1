package quasavex.previewtools.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * app related operation
 */

public class AppUtils {
    /**
     * get app version
     *
     * @param context
     * @return version string of the app, or null if it cannot be read
     */
    public static synchronized String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getSystemProperties(String property, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            defaultValue = (String) (method.invoke(null, new Object[]{property, defaultValue}));
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean isInAccessoryMode() {
        return getSystemProperties("sys.usb.config", "unknown").contains("accessory");
    }

    public static void setSystemProperties(String property, String value) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("set", new Class<?>[]{String.class, String.class});
            method.invoke(null, new Object[]{property, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getProductName() {
        String usebuildinfo = getSystemProperties("ro.pxr.usebuildinfo", "-1");
        if (usebuildinfo.equals("1")) {
            return Build.PRODUCT;
        } else {
            return getSystemProperties("pxr.vendorhw.product.model", "unKnown");
        }
    }

    /**
     * get device type from the serial number
     *
     * @return one of the device type constants in {@link Constants}
     */
    public static int getDeviceType() {
        int result = Constants.UNSUPPORTED_DEVICE;

        String sn = Build.getSerial();

        if (sn == null || sn.length() < 6) {
        } else {
            char mark = sn.charAt(1);
            switch (mark) {
                case 'A':
                    switch (sn.charAt(2)) {
                        case '7': {
                            char tmp = sn.charAt(3);
                            if (tmp > 'G' && tmp < 'Z') {
                                result = Constants.NEO3_SERIES;
                            }
                        }
                        break;
                        case '8':
                            result = Constants.PHOENIX_SERIES;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }


    /**
     * @return true on a userdebug build, otherwise false
     */
    public static boolean isDebug() {
        String internalVersion = getSystemProperties("ro.pvr.internal.version", "unKnown");
        return internalVersion.contains("userdebug");
    }

    /**
     * compares the first two parts of the dotted pc and hmd versions
     */
    public static VersionMatchState versionMatching(String pcPicoHeadSetServiceVersion,
                                                    String hmdVersion) {
        VersionMatchState result = VersionMatchState.Error;
        String[] pcSingleVersions = pcPicoHeadSetServiceVersion.split("\\.");
        String[] hmdSingleVersions = hmdVersion.split("\\.");

        if (pcSingleVersions.length < 3) {
            return result;
        }

        for (int i = 0; i < 2; ++i) {
            int pcIndex = Integer.parseInt(pcSingleVersions[i].trim());
            int hmdIndex = Integer.parseInt(hmdSingleVersions[i].trim());
            if (pcIndex == hmdIndex) {
                result = VersionMatchState.Match;
            } else if (pcIndex < hmdIndex) {
                result = VersionMatchState.High;
                break;
            } else {
                result = VersionMatchState.Low;
                break;
            }
        }

        return result;
    }

    /**
     * @return true if system log level is verbose or debug, otherwise false
     */
    public static boolean systemLogInDebugMode() {
        String SystemLogTag = getSystemProperties("persist.log.tag", "I");
        return (SystemLogTag != null) && (SystemLogTag.equals("V") || SystemLogTag.equals("D"));
    }

    /**
     * try to set as debug level when we are not in debug level
     * @return true if system log is in debug level afterwards, otherwise false
     */
    public static boolean setSystemLogLevel() {
        if (systemLogInDebugMode()) {
            return true;
        }

        if (isDebug()) {
            AppUtils.setSystemProperties("persist.log.tag", "D");
        }

        return systemLogInDebugMode();
    }

    /**
     * version matchingState of the current hmd and pc
     */
    public enum VersionMatchState {
        Match, Low, High, Error
    }
}

/*
 * Shared constants and a few process-wide mutable statics for streaming: PC ports and heartbeat
 * timing, USB mode strings, and device-type codes. It also holds connection-type codes, with
 * CURRENT_MODE recording the current one. The device codes are the values returned by
 * AppUtils.getDeviceType.
 */
package quasavex.previewtools.util;

public class Constants {
    public static final int PC_SERVER_PORT = 29875;
    public static final int PC_COMMAND_PORT = 29876;
    /**
     * Both heartbeat timeouts are multiples of PC_HEARTBEAT_INTERVAL: 4500 is 15 intervals and
     * 3000 is 10.
     */
    public static final int PC_HEARTBEAT_TIMEOUT_VER9 = 4500;
    public static final int PC_HEARTBEAT_TIMEOUT_VER_UNDER9 = 3000;
    public static final int PC_HEARTBEAT_INTERVAL = 300;
    public static final long CLICK_TRIGGER_INTERVAL = 3 * 1000;
    public static final int CLICK_TRIGGER_COUNT = 8;

    public static final int USE_UDP = 0;
    public static final int USE_TCP = 1;

    /**
     * Values of the sys.usb.config property (USB_MODE_KEY). AppUtils.isInAccessoryMode tests
     * whether that property contains "accessory", so "accessory,adb" also counts as accessory
     * mode.
     */
    public static final String USB_ACCESSORY = "accessory";
    public static final String USB_ACCESSORY_ADB = "accessory,adb";
    public static final String USB_MTP = "mtp";
    public static final String USB_ADB = "adb";
    public static final String USB_ADB_DEBUG = "dialog,adb";
    public static final String USB_ADB_USER = "mtp,adb";
    public static final String USB_MODE_KEY = "sys.usb.config";

    public static final int USB_BULK_DETECT_INTERVAL = 1000;
    public static final String USB_BULK_MANUFACTURER = "PicoStreaming";
    public static final String USB_BULK_FAKE_IP = "usb_accessory";

    // Device type
    public static final int UNSUPPORTED_DEVICE = 0;
    /**
     * AppUtils.getDeviceType returns UNSUPPORTED_DEVICE (0) unless the serial number matches one
     * of these two series.
     */
    public static final int NEO3_SERIES = 1;
    public static final int PHOENIX_SERIES = 2;

    public static boolean HAS_GET_SERVER_IP = false;
    public static String SERVER_IP = null;
    public static boolean USB_NETWORK_OPEN = false;
    public static boolean CLOSE_USB_DEBUG = false;

    // USB stream state
    enum USB_STREAM_STATE {
        IDLE,

        IDLE_CABLE;
    }

    // iperf state
    public enum IperfState {
        IDLE,
        Start,
        Stop;
    }

    public static final String DOVE_SSID_SUFFIX = "PICO_DOVE_";
    /**
     * The only volatile field among these mutable statics.
     */
    public static volatile boolean BANDWIDTH_TESTING_FLAG = false;

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_USB_RNDIS = 2;
    public static final int TYPE_USB_BULK = 3;
    public static final int TYPE_WIFI_DONGLE = 4;

    /**
     * Starts as TYPE_WIFI and holds one of the TYPE_ codes above.
     */
    public static int CURRENT_MODE = TYPE_WIFI;
}

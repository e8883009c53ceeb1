package nativestub;

/**
 * Java side of the native stand-in (stubs/native/native-lib.c, which stands in for the app's
 * native streaming engine): the device's native-activity glue reports lifecycle events through
 * activityEvent, and last tells what a native method was last called with.
 */
public final class NativeStandIn {
    static {
        System.loadLibrary("native-lib");
    }

    private NativeStandIn() {
    }

    /** Posts a STREAM_MSG_ACTIVITY_* event to the service, as the headset's glue does. */
    public static native void activityEvent(int what);

    /** The PC's part: SteamVR quits (false) or runs again while the link to the PC stays up. */
    public static native void pcSteamVR(boolean running);

    /** The last arguments a native method got, or null if it was never called. */
    public static native String last(String method);
}

package quasavex.previewtools.bean;

/**
 * What nativeInitBulk needs to know about the USB link to the PC.
 */
public class ConnectionInfo {
    /**
     * true when the cable is in and the USB function is configured.
     */
    public boolean usbConnected;
    /**
     * true when the headset's USB runs in accessory mode.
     */
    public boolean accessoryMode;

    @Override
    public String toString() {
        return "ConnectionInfo{usbConnected=" + usbConnected + ", accessoryMode=" + accessoryMode + "}";
    }
}

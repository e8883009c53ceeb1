package quasavex.previewtools.bean;

/**
 * What nativeInitBulk needs to know about the USB link to the PC.
 */
public class ConnectionInfo {
    /**
     * true when the cable is in and the USB function is configured.
     */
    public boolean usbConnected;
}

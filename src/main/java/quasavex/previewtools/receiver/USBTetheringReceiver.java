/*
 * Listens for the system USB_STATE broadcast and passes one flag to the USBBulkManager singleton,
 * true only when the cable is connected and the USB function is configured. Callers register
 * through registerUSBEventReceiver on a context and later unregister on that same context.
 */
package quasavex.previewtools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import quasavex.previewtools.network.usb.USBBulkManager;
import quasavex.previewtools.util.PicoLogUtils;

/**
 * a receiver that used to receive the USB state and hand it to USBBulkManager
 */
public class USBTetheringReceiver extends BroadcastReceiver {
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_USB_STATE.equals(intent.getAction())) {
            // A missing extra reads as false, so an intent without it reports the link as down.
            boolean connected = intent.getBooleanExtra("connected", false);
            boolean configured = intent.getBooleanExtra("configured", false);
            PicoLogUtils.i("USB_STATE connected = " + connected + " configured = " + configured);
            // Both must be true: connected but not yet configured is reported as false.
            USBBulkManager.getInstance().updateUSBState(connected && configured);
        }
    }

    public void registerUSBEventReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_USB_STATE));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }
}

/*
 * Turns system broadcasts into calls on an optional OnPhysicalKeyDownListener. A
 * close-system-dialogs broadcast is split by its reason extra: "recenter" becomes a long Home
 * press and "homekey" a short one. Screen off and screen on become onPowerKeyDown(false) and
 * onPowerKeyDown(true). The listener can be set before or after registerAppEventReceiver. Events
 * arriving while no listener is set are only logged.
 */
package quasavex.previewtools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import quasavex.previewtools.util.PicoLogUtils;

/**
 * a receiver that used to receive home key and screen on/off events
 */
public class StreamEventReceiver extends BroadcastReceiver {
    /**
     * Extra on ACTION_CLOSE_SYSTEM_DIALOGS whose value tells why the dialogs are being closed.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENTER = "recenter";

    /**
     * May be null, so every callback below is guarded.
     */
    private OnPhysicalKeyDownListener keyDownListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The comparison is called on the constant and ignores case. A missing (null) reason
            // or any other reason matches neither branch and is ignored.
            if (SYSTEM_DIALOG_REASON_RECENTER.equalsIgnoreCase(reason)) {
                PicoLogUtils.d("long press Home key");
                if (keyDownListener != null) {
                    keyDownListener.onHomeKeyLongDown();
                }
            } else if (SYSTEM_DIALOG_REASON_HOME_KEY.equalsIgnoreCase(reason)) {
                PicoLogUtils.d("press Home key");
                if (keyDownListener != null) {
                    keyDownListener.onHomeKeyDown();
                }
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Screen off maps to onPowerKeyDown(false) and screen on to onPowerKeyDown(true).
            PicoLogUtils.d("press ScreenOFF key");
            if (keyDownListener != null) {
                keyDownListener.onPowerKeyDown(false);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            PicoLogUtils.d("press ScreenON key");
            if (keyDownListener != null) {
                keyDownListener.onPowerKeyDown(true);
            }
        }
    }

    public void registerAppEventReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime like this
        // one, not to ones declared in a manifest.
        context.registerReceiver(this, filter);
    }

    /**
     * Replacing the listener takes effect on the next broadcast, and passing null stops all
     * callbacks.
     */
    public void setKeyDownListener(OnPhysicalKeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    public interface OnPhysicalKeyDownListener {
        /**
         * callback when HomeKey was pressed.
         */
        void onHomeKeyDown();

        /**
         * callback when the screen was turned on or off.
         *
         * @param isBright true: means the screen is on, otherwise.
         */
        void onPowerKeyDown(boolean isBright);

        /**
         * callback when the HomeKey was long pressed (recenter).
         */
        void onHomeKeyLongDown();

        /**
         * callback when the Controller back key was double click.
         */
        void onControllerBackKeyDouble();
    }
}

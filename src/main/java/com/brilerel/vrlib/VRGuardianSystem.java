package com.brilerel.vrlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.brilerel.aosoperation.SysActivity;

/**
 * The guardian (boundary) of a native VR activity. While the boundary dialog is up
 * (QuasavexSDK.GetDialogState() >= 0) the volume and confirm keys belong to it: released, they open
 * the see-through setting telling which key it was (0 volume up, 1 volume down, 2 confirm). After
 * a 6DoF reset or a stopped 6DoF service, resuming opens the setting. Its handler opens the setting
 * for message 3, and with the confirm for message 4.
 */
public class VRGuardianSystem {
    private final Activity activity;
    private final Handler handler;

    public VRGuardianSystem(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    VRDataUtils.Pvr_callSeeThroughSetting(VRGuardianSystem.this.activity);
                } else if (msg.what == 4) {
                    VRDataUtils.Pvr_callSeeThroughSetting(VRGuardianSystem.this.activity, 2);
                }
            }
        };
    }

    /** Returns true when the guardian takes the key. */
    public boolean handleKeyDownEvent(int keyCode, KeyEvent event) {
        return dialogShown() && keyType(keyCode) != -1;
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        int type = keyType(keyCode);
        if (!dialogShown() || type == -1) {
            return false;
        }
        VRDataUtils.Pvr_callSeeThroughSetting(activity, type);
        return true;
    }

    public void onResume() {
        if (SysActivity.isHead6dofReset(activity) || SysActivity.isService6dofStopped(activity)) {
            handler.sendEmptyMessageDelayed(3, 500);
        }
    }

    public Handler getmHandler() {
        return handler;
    }

    private static boolean dialogShown() {
        return QuasavexSDK.GetDialogState() >= 0;
    }

    private static int keyType(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return 0;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return 1;
            case KeyEvent.KEYCODE_BUTTON_A:
                return 2;
            default:
                return -1;
        }
    }
}

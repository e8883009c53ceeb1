/*
 * Looks up a dialog type in the dialog's theme. When one is set, it passes the dialog and that
 * type by reflection to a static proxyDialog method on a FloatingWidget class found by name.
 */
package com.bytedance.osui.compat;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.osui.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OSUINativeShellUtils {
    public static final String TAG = "OSUINativeShellUtils";
    private static final int DIALOG_TYPE_SYSTEM = 1002;
    private static final int DIALOG_TYPE_NORMAL = 1004;
    private static final int DIALOG_TYPE_NEAR = 2001;

    public static void apply(AlertDialog dialog) {
        // Forces the dialog's creation before it is handed on.
        dialog.create();
        // dialog 是什么类型的
        Context context = dialog.getContext();
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.OSUINativeShell,
                0, 0);
        // When the theme sets no type, nothing is applied and the dialog stays unchanged.
        if (ta.hasValue(R.styleable.OSUINativeShell_OSUIDialogType)) {
            // 默认值
            int dialogType = ta.getInt(R.styleable.OSUINativeShell_OSUIDialogType, DIALOG_TYPE_NORMAL);
            Log.d(TAG, "apply: dialogType=" + dialogType);
            apply3DDialog(dialog, dialogType);
        }
        ta.recycle();
    }

    private static void apply3DDialog(AlertDialog dialog, int type) {
        try {
            Class<?> floatWidgetClass = Class.forName("com.bytedance.nativeshell.client.widget.FloatingWidget");
            Method method = floatWidgetClass.getDeclaredMethod("proxyDialog", Dialog.class, int.class);
            // The null receiver means a static method is called. Any lookup or invocation failure
            // is only logged, and the dialog is left as it was.
            method.invoke(null, dialog, type);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Log.e(TAG, "apply3DDialog: " + e);
        }
    }
}

/*
 * An OSUIEditText that, when the osui_config_before_5 boolean resource is true, turns off text
 * selection, the insertion controller and floating action modes. Each constructor reads the flag
 * from resources into a static field, so the value read by the most recently constructed instance
 * applies to every instance.
 */
package com.bytedance.osui.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.osui.R;
import com.bytedance.osui.common.OSUIEditText;

import java.lang.reflect.Field;

public class OSUICompatEditText extends OSUIEditText {
    private static boolean CONGIG_OLD_VERSION;

    public OSUICompatEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OSUICompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OSUICompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Runs in addition to the superclass's own private init, once the superclass constructor has
     * finished.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        CONGIG_OLD_VERSION = context.getResources().getBoolean(R.bool.osui_config_before_5);
        if (CONGIG_OLD_VERSION) {
            setTextIsSelectable(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (CONGIG_OLD_VERSION) {
            // Applied before every touch so the editor field is already set when the superclass
            // handles the event.
            setInsertionDisabled();
        }
        return super.onTouchEvent(event);
    }

    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Returning null means no floating action mode is started; other types go to the
        // superclass.
        if (CONGIG_OLD_VERSION && type == ActionMode.TYPE_FLOATING) {
            return null;
        }
        return super.startActionMode(callback, type);
    }


    private void setInsertionDisabled() {
        try {
            // Reads TextView's private mEditor and sets its mInsertionControllerEnabled to false
            // by reflection. If the Editor class or either field is not found, the stack trace is
            // printed and the touch proceeds unchanged.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(this);

            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows up to four lines of text, or a styled hint from res.json when none is non-empty, as a full
 * screen. A static weak reference tracks the instance shown: onCreate finishes the previous one
 * and takes its place, onDestroy clears the reference only while it still points to itself, and
 * finishShown finishes whichever instance it points to.
 */
package com.brilerel.vrlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The SDK's toast screen: up to four lines of text over the app, or, without texts, the permission
 * hint of res.json (config.lg_hmd_permission_toast: text, text size, colours). Only one is shown;
 * VRDataUtils.finishToastActivity closes it.
 */
public class VRToastActivity extends Activity {
    public static final String EXTRA_TEXTS = "texts";
    /**
     * Weak, so a destroyed instance can still be collected; empty while no toast is shown.
     */
    private static WeakReference<VRToastActivity> shown = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VRToastActivity previous = shown.get();
        if (previous != null && previous != this) {
            previous.finish();
        }
        shown = new WeakReference<>(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        String[] texts = getIntent().getStringArrayExtra(EXTRA_TEXTS);
        // Null and empty strings are skipped, so startToastActivity with four null texts falls
        // through to the hint.
        boolean any = false;
        if (texts != null) {
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    layout.addView(line(text));
                    any = true;
                }
            }
        }
        if (!any) {
            TextView hint = line(VRResUtils.getStringValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXT, VRResUtils.TYPE_TEXT));
            int size = VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXTSIZE, VRResUtils.TYPE_TEXTSIZE);
            // A size of 0 or less keeps the TextView's default text size.
            if (size > 0) {
                hint.setTextSize(size);
            }
            hint.setTextColor(VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_TEXTCOLOR, VRResUtils.TYPE_COLOR));
            layout.setBackgroundColor(VRResUtils.getIntValue(VRResUtils.ResID.ID_LGP_PERMISSION_TOAST.ID_BACKGROUND, VRResUtils.TYPE_COLOR));
            layout.addView(hint);
        }
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // A newer toast may already hold the reference; clearing it only when it is this one keeps
        // finishShown able to close the newer toast.
        if (shown.get() == this) {
            shown.clear();
        }
        super.onDestroy();
    }

    private TextView line(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Does nothing when no toast is shown.
     */
    static void finishShown() {
        VRToastActivity activity = shown.get();
        if (activity != null) {
            activity.finish();
        }
    }
}

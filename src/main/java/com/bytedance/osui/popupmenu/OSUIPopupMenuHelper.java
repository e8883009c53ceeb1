/*
 * Builds OSUIPopup windows, mainly popups that show a menu list. listPopup creates a styled
 * OSUIForceTouchListView and attaches the caller's adapter in single-choice mode. It then checks
 * the default row, wraps the list in a popup of the given width, and makes it outside-touchable
 * with elevation 50. When the width is WRAP_CONTENT, the list width is bounded by a minimum and a
 * maximum read from dimension resources.
 */
package com.bytedance.osui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bytedance.osui.R;
import com.bytedance.osui.popup.OSUIPopup;

public class OSUIPopupMenuHelper {
    /**
     * The popup overloads use WRAP_CONTENT for any size the caller does not pass.
     */
    public static OSUIPopup popup(Context context) {
        OSUIPopup popup = new OSUIPopup(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return popup;
    }

    public static OSUIPopup popup(Context context, int width) {
        OSUIPopup popup = new OSUIPopup(context, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return popup;
    }

    public static OSUIPopup popup(Context context, int width, int height) {
        OSUIPopup popup = new OSUIPopup(context, width,
                height);
        return popup;
    }

    public static OSUIPopup listPopup(Context context, int width, int maxHeight,
                                      BaseAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener) {
        return listPopup(context, width, maxHeight, adapter, onItemClickListener, -1);
    }

    public static OSUIPopup listPopup(Context context, int width, int maxHeight,
                                      BaseAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener, int defActivatedIndex) {
        int minWidth = -1;
        int maxWidth = -1;
        // Only a WRAP_CONTENT width gets bounds. Any other width leaves both at -1, which
        // OSUIForceTouchListView treats as no bound because it only applies values above 0.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // When the list is measured with an at-most width, it clamps its content width between
            // these two sizes.
            minWidth = context.getResources().getDimensionPixelSize(R.dimen.osui_dimen_240_dp);
            maxWidth = context.getResources().getDimensionPixelSize(R.dimen.osui_dimen_360_dp);
        }
        return listPopup(context, width, minWidth, maxWidth, maxHeight, adapter, onItemClickListener, defActivatedIndex);
    }

    public static OSUIPopup listPopup(Context context, int width, int minWidth, int maxWidth, int maxHeight,
                                      BaseAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener, int defActivatedIndex) {
        final ListView listView = generatePopupListView(context, minWidth, maxWidth, maxHeight);
        listView.setAdapter(adapter);
        // Single-choice mode keeps at most one row checked, so checking a new row unchecks the old
        // one.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(defActivatedIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is checked before the caller's listener runs, so the listener
                // already sees the new checked position.
                listView.setItemChecked(position, true);
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        OSUIPopup popup = popup(context, width)
                .view(listView);
        popup.setOutsideTouchable(true);
        popup.setElevation(50);
        return popup;
    }

    /**
     * 生成带菜单浮窗的ListView
     */
    protected static ListView generatePopupListView(Context context, int minWidth,
                                                    int maxWidth, int maxHeight) {
        // This list intercepts every touch event, so row children never receive touches directly,
        // and taps reach the rows only through the list's item-click handling.
        OSUIForceTouchListView listView = new OSUIForceTouchListView(context);
        listView.setHeightLimit(maxHeight);
        listView.setWidthLimit(maxWidth);
        listView.setMinimumWidth(minWidth);
        listView.setBackgroundColor(context.getResources().getColor(R.color.osui_common_bg));
        listView.setRadius(context.getResources().getDimensionPixelSize(R.dimen.osui_menu_radius));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.osui_menu_padding);
        listView.setPadding(padding, padding, padding, padding);
        listView.setShowBorderOnlyBeforeL(false);
        listView.setBorderColor(context.getResources().getColor(R.color.osui_menu_border_color));
        listView.setBorderWidth(context.getResources().getDimensionPixelSize(R.dimen.osui_menu_border_height));
        listView.setShadowElevation(context.getResources().getInteger(R.integer.osui_menu_shadow_elevation));
        // The list draws no divider of its own, and separators come from TYPE_DIVIDER rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // A transparent selector hides the list's own pressed and focus highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return listView;
    }
}

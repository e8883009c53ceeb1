/*
 * Binds a list of MenuItemData to popup menu rows. Each item's type picks both the layout to
 * inflate and the view type, so ListView only hands back a recycled row with the matching layout.
 * A holder stored as the row's tag keeps the row's child views, along with the layout's default
 * title color and check tint. When binding, object values win over resource ids, and every shown
 * field is written again so nothing carries over from a previous item.
 */
package com.bytedance.osui.popupmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.osui.R;
import com.bytedance.osui.common.IOSUIAlpha;
import com.bytedance.osui.common.OSUIImageView;

import java.util.List;

public class OSUIMenuAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuItemData> mItemDatas;
    private LayoutInflater mLayoutInflater;

    public OSUIMenuAdapter(Context context, List<MenuItemData> list) {
        this.mContext = context;
        this.mItemDatas = list;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItemDatas.size();
    }

    @Override
    public MenuItemData getItem(int position) {
        return mItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemDatas.get(position).getType().getTypeNum();
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, and the numbers from getTypeNum fill 0 to 8,
        // as the adapter contract requires.
        return MenuItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Dividers are never clickable, whatever their enabled flag says, while other rows follow
        // their flag.
        if (mItemDatas.get(position).getType() == MenuItemType.TYPE_DIVIDER) {
            return false;
        } else {
            return mItemDatas.get(position).getEnabled();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemData itemData = mItemDatas.get(position);
        ItemHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(itemData.getType().getResId(), null);
            holder = new ItemHolder();
            // Layouts differ in which children they have, so any of these lookups may return null,
            // and the binding code below checks each view before using it.
            holder.itemIcon = convertView.findViewById(R.id.menu_item_icon);
            holder.itemTitle = convertView.findViewById(R.id.menu_item_title);
            holder.itemMessage = convertView.findViewById(R.id.menu_item_message);
            holder.itemCheckIcon = convertView.findViewById(R.id.menu_item_check);
            // The layout's own title color and check tint, for items that set none.
            holder.titleColors = holder.itemTitle != null ? holder.itemTitle.getTextColors() : null;
            holder.checkTint = holder.itemCheckIcon != null ? holder.itemCheckIcon.getImageTintList() : null;
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        Drawable icon = itemData.getIcon();

        // A drawable set directly wins, and the resource is loaded only when none was set; for
        // example, setIcon(drawable) followed by setIcon(resId) still shows the drawable.
        if (icon == null && itemData.getIconRes() != -1) {
            icon = mContext.getResources().getDrawable(itemData.getIconRes());
        }

        CharSequence title = itemData.getTitle();
        // The text falls back to the resource when it is null or empty, so setTitle("") on an item
        // that also has a title resource shows the resource string.
        if (TextUtils.isEmpty(title)
                && itemData.getTitleRes() != -1) {
            title = mContext.getString(itemData.getTitleRes());
        }

        CharSequence message = itemData.getMessage();
        if (TextUtils.isEmpty(message)
                && itemData.getMessageRes() != -1) {
            message = mContext.getString(itemData.getMessageRes());
        }

        // Every value is set again, a missing one as empty or as the layout's own, so a recycled
        // row keeps nothing of the item it showed before.
        if (holder.itemIcon != null) {
            holder.itemIcon.setImageDrawable(icon);
        }

        if (holder.itemTitle != null) {
            holder.itemTitle.setText(title);
            int color = itemData.getTitleColor();
            // 0 keeps the layout's color.
            if (color != 0) {
                holder.itemTitle.setTextColor(color);
            } else {
                holder.itemTitle.setTextColor(holder.titleColors);
            }
        }

        if (holder.itemMessage != null) {
            holder.itemMessage.setText(message);
        }

        ColorStateList colors = itemData.getCheckIconColor();
        if (holder.itemCheckIcon != null) {
            holder.itemCheckIcon.setImageTintList(colors != null ? colors : holder.checkTint);
        }

        boolean enable = itemData.getEnabled();
        // The enabled flag is applied to the row view on every bind, so a recycled row follows the
        // item it now shows.
        convertView.setEnabled(enable);
        if (convertView instanceof IOSUIAlpha) {
            ((IOSUIAlpha) convertView).setChangeAlphaWhenDisable(true);
        }

        return convertView;
    }

    /**
     * Created once for each inflated row and reused on every later bind of that row.
     */
    class ItemHolder  {
        private OSUIImageView itemIcon;
        private TextView itemTitle;
        private TextView itemMessage;
        private OSUIImageView itemCheckIcon;
        private ColorStateList titleColors;
        private ColorStateList checkTint;

    }
}

/*
 * Binds a list of CustomKeyBean entries to item_custom_key rows showing an image and the bean's
 * name. When hasAdd is true, the last entry is drawn as an add button with its own image and no
 * long-press handling. Every other entry gets the regular image and forwards long presses. Taps
 * and long presses go to listeners set through the setters, with the bean as the panel's tag.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.CustomKeyBean;

import java.util.List;

public class CustomKeyAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater listContainer;
    private int itemViewResource;
    private List<CustomKeyBean> list;
    /**
     * Set by the constructor; when true, the bean at the last position is rendered as the add
     * entry.
     */
    private boolean hasAdd=true;//是否有添加按钮
    /**
     * Shared by the add entry and regular keys; the bean in the panel's tag tells them apart.
     */
    private View.OnClickListener itemOnClick;
    private View.OnLongClickListener itemOnLongClick;

    static class ListItemView {
        public LinearLayout dscPanel;
        public ImageView logo;
        public TextView name;
    }

    public CustomKeyAdapter(Context context, List<CustomKeyBean> listData,boolean isAdd) {
        this.hasAdd=isAdd;
        this.mContext = context;
        this.listContainer = LayoutInflater.from(mContext);
        this.itemViewResource = R.layout.item_custom_key;
        this.list = listData;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No bounds check, so the position must be below list.size().
        CustomKeyBean customKeyBean = list.get(position);
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.dscPanel = convertView.findViewById(R.id.item_customkey_panel);
            listItemView.logo = convertView.findViewById(R.id.item_customkey_img);
            listItemView.name = convertView.findViewById(R.id.item_customkey_name);
            // Keyed tag storage leaves the view's plain tag free.
            convertView.setTag(R.id.item_grid_view, listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag(R.id.item_grid_view);
        }

        // Only the final position counts as the add entry, so callers keep that bean at the end of
        // the list.
        if (position == list.size() - 1&&hasAdd) {
            listItemView.logo.setImageResource(R.mipmap.custom_key_add_img);
            listItemView.name.setText(customKeyBean.getName());
            listItemView.dscPanel.setTag(customKeyBean);
            // Clears any long-click listener a recycled view kept from a regular key.
            listItemView.dscPanel.setOnLongClickListener(null);
            listItemView.dscPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemOnClick != null) {
                        itemOnClick.onClick(v);
                    }
                }
            });
        } else {
            listItemView.logo.setImageResource(R.mipmap.custom_key_img);
            listItemView.name.setText(customKeyBean.getName());
            listItemView.dscPanel.setTag(customKeyBean);
            listItemView.dscPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemOnClick != null) {
                        itemOnClick.onClick(v);
                    }
                }
            });
            // Returns the delegate's result, so the caller decides whether the long press is
            // consumed; with no delegate it returns false.
            listItemView.dscPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemOnLongClick != null) {
                        return itemOnLongClick.onLongClick(v);
                    } else {
                        return false;
                    }
                }
            });
        }
        return convertView;
    }

    public View.OnClickListener getItemOnClick() {
        return itemOnClick;
    }

    public void setItemOnClick(View.OnClickListener itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    public List<CustomKeyBean> getList() {
        return list;
    }

    public void setList(List<CustomKeyBean> list) {
        this.list = list;
    }

    /**
     * Mutates the adapter's list in place; call notifyDataSetChanged afterwards for the rows to
     * redraw.
     */
    public void refreshList(List<CustomKeyBean> newList) {
        list.clear();
        list.addAll(newList);
    }

    public View.OnLongClickListener getItemOnLongClick() {
        return itemOnLongClick;
    }

    public void setItemOnLongClick(View.OnLongClickListener itemOnLongClick) {
        this.itemOnLongClick = itemOnLongClick;
    }
}

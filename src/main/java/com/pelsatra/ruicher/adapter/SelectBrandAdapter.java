/*
 * Shows brand strings in a ListView using listview_item_selectbrand rows, and every row reports
 * clicks to one shared listener. getView writes the brand into the text view and stores it as the
 * panel's tag, so the listener from setListener reads the chosen brand with v.getTag().
 * updateListView swaps the list reference, while refreshList replaces the contents of the current
 * list in place; both then redraw.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectBrandAdapter extends BaseAdapter {
    private Context context;// 上下文
    private List<String> listItems;// 数据集合
    private LayoutInflater convertInflater;// 视图容器
    private View.OnClickListener listener;


    public SelectBrandAdapter(Context context, List<String> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.convertInflater = LayoutInflater.from(context);
    }

    public void updateListView(List<String> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Needs listItems to be non-null.
        return listItems.size();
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
        final ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = convertInflater.inflate(R.layout.listview_item_selectbrand, null);
            listItemView.tv_num = (RcTextView) convertView.findViewById(R.id.tv_selectbrand);
            listItemView.panel = (RelativeLayout) convertView.findViewById(R.id.tv_selectbrand_panel);
            // The holder uses the plain view tag, so getView must not put anything else on the row
            // view's tag.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        if (listItems != null && listItems.size() > 0) {
            String brand =  listItems.get(position);
            listItemView.tv_num.setText(brand);
            // The listener gets the brand string, not the position, from the clicked panel's tag.
            listItemView.panel.setTag(brand);
        }

        // The wrapper reads the listener field at click time, so a listener set after binding
        // still receives clicks.
        listItemView.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    SelectBrandAdapter.this.listener.onClick(v);
                }
            }
        });

        return convertView;
    }

    /**
     * Copies listData before clearing. When listData is the same object as listItems, clearing
     * first would empty it, and the list would end up empty.
     */
    public void refreshList(List<String> listData) {
        List<String> listD = new ArrayList<>();
        for (String item : listData) {
            listD.add(item);
        }
        // Changes the list object held by the adapter. That is the caller's list passed to the
        // constructor or updateListView, so the caller sees the new contents too.
        listItems.clear();
        listItems.addAll(listD);
        this.notifyDataSetChanged();
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public final class ListItemView { // 自定义控件集合
        RcTextView tv_num;
        RelativeLayout panel;
    }
}

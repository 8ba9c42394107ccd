/*
 * Shows model strings in a ListView with the row layout also used for brands, and sends every row
 * click to one listener. Each row's panel carries its position as an Integer tag, so the listener
 * turns a click into an index into listItems. updateListView replaces the list reference and
 * redraws.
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

import java.util.List;

public class SelectModelAdapter extends BaseAdapter {
    private Context context;// 上下文
    private List<String> listItems;// 数据集合
    private LayoutInflater convertInflater;// 视图容器
    private View.OnClickListener listener;

    public SelectModelAdapter(Context context, List<String> listItems) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = convertInflater.inflate(R.layout.listview_item_selectbrand, null);
            listItemView.panel = (RelativeLayout) convertView.findViewById(R.id.tv_selectbrand_panel);
            listItemView.tv_num = (RcTextView) convertView.findViewById(R.id.tv_selectbrand);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        if (listItems != null && listItems.size() > 0) {
            listItemView.tv_num.setText(listItems.get(position));
        }
        // The second child of the panel is hidden on every bind, so a recycled row starts with it
        // hidden whatever it showed before. INVISIBLE keeps the space it takes in the layout.
        listItemView.panel.getChildAt(1).setVisibility(View.INVISIBLE);
        // Unlike the brand adapter, which tags the string itself, this tag is the Integer
        // position, so the listener reads an index.
        listItemView.panel.setTag(position);
        // The wrapper reads the listener when clicked, so setListener works for rows already
        // bound.
        listItemView.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return convertView;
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

    public final class ListItemView {
        RcTextView tv_num;
        RelativeLayout panel;
    }
}

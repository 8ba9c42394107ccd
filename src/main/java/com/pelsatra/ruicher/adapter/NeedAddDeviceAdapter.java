/*
 * Binds a list of NeedBindingBean devices to ListView rows. Each row shows a name, an icon, the
 * MAC, an add button and a panel of sub-device entries. getView uses the device class to pick the
 * name, the icon and one of the init methods. That method inflates item_item_include_device rows
 * into the panel, most labelled with the last four MAC characters. The button state comes from the
 * static FragAddDevice.bingSet and its label from isRuku. Clicks go to the listener given to
 * setItemAddOnClick, with the bean as the button's tag, and refreshList appends devices whose MAC
 * is not yet listed.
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
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeedAddDeviceAdapter extends BaseAdapter {


    /**
     * Static, so every instance of the adapter shares it. Keys are uid + "_" + pid, e.g. uid 7 and
     * pid 3 give "7_3". A value stored under that key replaces the default description as the row
     * name for classes 101, 131 and 102.
     */
    public static Map<String, String> deviceOpenMap = new HashMap<>();

    private int pageNumber = 0;

    private int pageSize = 10;
    /**
     * Each row's wrapper listener reads this when a click happens, so it can be set or replaced
     * after rows are bound; while null, clicks do nothing.
     */
    private View.OnClickListener itemAddOnClick;
    /**
     * Switches the add button between the 入库 labels and the 添加/已绑定 labels. Only getView reads it,
     * so a change appears once the rows are redrawn.
     */
    private boolean isRuku = false;

    // 子项布局
    private int itemViewResource;

    // 数据集合
    private List<NeedBindingBean> list;
    private Context mContext;
    private LayoutInflater listContainer;// 视图容器

    /**
     * Keeps the row's child views so a recycled row skips findViewById. It is stored under the
     * R.id.item_list_view tag key rather than the plain view tag.
     */
    static class ListItemView { // 自定义控件集合
        public ImageView logo;
        public TextView name;
        public TextView num;
        public RcButton addBtn;
        public LinearLayout includePanel;
    }

    public NeedAddDeviceAdapter(Context context, List<NeedBindingBean> data) {
        mContext = context;
        listContainer = LayoutInflater.from(mContext);
        this.itemViewResource = R.layout.item_need_add_device;
        this.list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for a row in that case.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // Fetched before the recycle check because every branch below needs the bean; position is
        // below getCount, so it is within the list.
        final NeedBindingBean vo = list.get(position);
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            // 获取需要的控件信息
            listItemView.logo = (ImageView) convertView.findViewById(R.id.item_need_add_device_logo);
            listItemView.name = (TextView) convertView.findViewById(R.id.item_need_add_device_name);
            listItemView.num = (TextView) convertView.findViewById(R.id.item_need_add_device_num);
            listItemView.addBtn = (RcButton) convertView.findViewById(R.id.item_need_add_device_add_btn);
            listItemView.includePanel = (LinearLayout) convertView.findViewById(R.id.item_need_add_device_include_dpanel);
            // The recycle branch below reads the holder back with the same key. A recycled view
            // with no holder under that key would give a null holder.
            convertView.setTag(R.id.item_list_view, listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
        }
        // Recycled rows still hold the sub-device views of the device they showed before. Clearing
        // the panel first stops entries from piling up or mixing between devices.
        listItemView.includePanel.removeAllViews();
        listItemView.num.setText(vo.getMac());
        // 按设备类型填充包含的子设备


        switch (vo.getDiviceClass()) {
            case 91:
            case 141:
            case 22:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(Utils.getDeviceIcon(vo.getDiviceClass()));
                initSwitch(vo, listItemView.includePanel);
                break;
            case 11:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(R.mipmap.icon_single);
                initSingle(vo, listItemView.includePanel);
                break;
            case 71:
            case 72:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(R.mipmap.icon_hardware_magnet);
                initMagnet(vo, listItemView.includePanel);
                break;
            case 41:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(R.mipmap.icon_hardware_nightlight);
                initNightLight(vo, listItemView.includePanel);
                break;
            case 81:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(Utils.getDeviceIcon(vo.getDiviceClass()));
                initThreeWaySwitch(vo, listItemView.includePanel);
                break;
            case 31:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(R.mipmap.icon_hardware_remote);
                initInfrared(vo, listItemView.includePanel);
                break;
            case 101:
            case 131:
            case 102:
                // For uid "7" and pid "3" the key is "7_3". With an entry under it the row shows
                // that stored name; otherwise it shows the class description.
                String key = vo.getUid() + "_" + vo.getPid();

                if (deviceOpenMap.containsKey(key)) {
                    listItemView.name.setText(deviceOpenMap.get(key));
                } else {
                    listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                }
                listItemView.logo.setImageResource(R.mipmap.icon_hardware_open);
                initOpen(vo, listItemView.includePanel);
                break;
            // Any class not listed above gets the Utils icon and one generic sub-device row from
            // initCommon.
            default:
                listItemView.name.setText(Utils.getDeviceDsc(vo.getDiviceClass()));
                listItemView.logo.setImageResource(Utils.getDeviceIcon(vo.getDiviceClass()));
                initCommon(vo, listItemView.includePanel);
                break;
        }
        // The bean rides on the button so the shared itemAddOnClick can recover which device was
        // clicked through v.getTag().
        listItemView.addBtn.setTag(vo);
        // A new wrapper is attached on every bind. It reads itemAddOnClick only when clicked, so
        // changing the listener later still reaches rows already on screen.
        listItemView.addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemAddOnClick != null) {
                    itemAddOnClick.onClick(v);
                }

            }
        });
        // A MAC found in FragAddDevice.bingSet disables the button and shows 已入库 when isRuku is
        // set, 已绑定 otherwise. Any other MAC enables the button with 入库 or 添加. Both branches set
        // enabled explicitly because a recycled button may carry the other state.
        if (FragAddDevice.bingSet.contains(vo.getMac())) {
            if (isRuku) {
                listItemView.addBtn.setText("已入库");
            } else {
                listItemView.addBtn.setText("已绑定");
            }
            listItemView.addBtn.setEnabled(false);
        } else {
            if (isRuku) {
                listItemView.addBtn.setText("入库");
            } else {
                listItemView.addBtn.setText("添加");
            }
            listItemView.addBtn.setEnabled(true);
        }
        return convertView;
    }

    public List<NeedBindingBean> getList() {
        return list;
    }

    /**
     * Only swaps the reference; nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setList(List<NeedBindingBean> list) {
        this.list = list;
    }

    /**
     * Appends each incoming bean whose MAC is not already in the list, comparing with equals on
     * getMac; existing entries are kept as they are. Added items join the list at once, so two
     * incoming beans with the same MAC add only the first. The adapter's list object is changed in
     * place and no notify is sent, so the caller must redraw.
     */
    public void refreshList(List<NeedBindingBean> listData) {
        for (NeedBindingBean item : listData) {
            boolean hadIn = false;
            for (NeedBindingBean vo : list) {
                if (vo.getMac().equals(item.getMac())) {
                    hadIn = true;
                    break;
                }
            }
            if (!hadIn) {
                list.add(item);
            }
        }

    }

    /**
     * Adds four fixed rows. The first three carry the MAC suffix in brackets and the fourth shows
     * only its string resource.
     */
    private void initInfrared(NeedBindingBean vo, LinearLayout includePanel) {
        String last4mac = "";
        // Only a MAC longer than four characters yields a suffix, e.g. "AABBCCDD" gives "CCDD". A
        // MAC of four or fewer characters leaves last4mac empty, and the labels end in "()".
        if (vo.getMac().length() > 4) {
            last4mac = vo.getMac().substring(vo.getMac()
                    .length() - 4, vo.getMac().length());
        }


        View view1 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo1 = (ImageView) view1.findViewById(R.id.item_item_include_device_logo);
        TextView name1 = (TextView) view1.findViewById(R.id.item_item_include_device_name);
        name1.setText(mContext.getString(R.string.wenduji) + "("+last4mac+")");
        logo1.setImageResource(R.mipmap.img_wenduji);
        includePanel.addView(view1);

        View view2 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo2 = (ImageView) view2.findViewById(R.id.item_item_include_device_logo);
        TextView name2 = (TextView) view2.findViewById(R.id.item_item_include_device_name);
        name2.setText(mContext.getString(R.string.shiduji) + "("+last4mac+")");
        logo2.setImageResource(R.mipmap.img_shiduji);
        includePanel.addView(view2);

        View view3 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo3 = (ImageView) view3.findViewById(R.id.item_item_include_device_logo);
        TextView name3 = (TextView) view3.findViewById(R.id.item_item_include_device_name);
        name3.setText(mContext.getString(R.string.guangzhaodu) + "("+last4mac+")");
        logo3.setImageResource(R.mipmap.img_guangzhao);
        includePanel.addView(view3);

        View view4 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo4 = (ImageView) view4.findViewById(R.id.item_item_include_device_logo);
        TextView name4 = (TextView) view4.findViewById(R.id.item_item_include_device_name);
        name4.setText(R.string.yaokonggongneng);
        logo4.setImageResource(R.mipmap.img_hardware_remote2);
        includePanel.addView(view4);


    }

    /**
     * Class 22 adds one row, 91 adds four numbered rows and 141 adds two. Any other class adds
     * nothing. Each label is a string resource plus the MAC's last four characters in brackets, so
     * the MAC needs at least four characters.
     */
    private void initSwitch(NeedBindingBean vo, LinearLayout includePanel) {


        switch (vo.getDiviceClass()) {
            case 22:
                View view = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
                TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
                // For MAC "AABBCCDDEEFF" the substring from length - 4 gives "EEFF", so the label
                // ends in "(EEFF)".
                name.setText(mContext.getString(R.string.kaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view);
                break;
            case 91:
                View view1 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo1 = (ImageView) view1.findViewById(R.id.item_item_include_device_logo);
                TextView name1 = (TextView) view1.findViewById(R.id.item_item_include_device_name);
                name1.setText(mContext.getString(R.string.diyilukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo1.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view1);

                View view2 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo2 = (ImageView) view2.findViewById(R.id.item_item_include_device_logo);
                TextView name2 = (TextView) view2.findViewById(R.id.item_item_include_device_name);
                name2.setText(mContext.getString(R.string.dierlukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo2.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view2);

                View view3 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo3 = (ImageView) view3.findViewById(R.id.item_item_include_device_logo);
                TextView name3 = (TextView) view3.findViewById(R.id.item_item_include_device_name);
                name3.setText(mContext.getString(R.string.disanlukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo3.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view3);

                View view4 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo4 = (ImageView) view4.findViewById(R.id.item_item_include_device_logo);
                TextView name4 = (TextView) view4.findViewById(R.id.item_item_include_device_name);
                name4.setText(mContext.getString(R.string.disilukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo4.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view4);
                break;
            case 141:
                View view5 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo5 = (ImageView) view5.findViewById(R.id.item_item_include_device_logo);
                TextView name5 = (TextView) view5.findViewById(R.id.item_item_include_device_name);
                name5.setText(mContext.getString(R.string.diyilukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo5.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view5);

                View view6 = listContainer.inflate(R.layout.item_item_include_device, null);
                ImageView logo6 = (ImageView) view6.findViewById(R.id.item_item_include_device_logo);
                TextView name6 = (TextView) view6.findViewById(R.id.item_item_include_device_name);
                name6.setText(mContext.getString(R.string.dierlukaiguan) + "("+vo.getMac().substring(vo.getMac()
                        .length() - 4, vo.getMac().length())+")");
                logo6.setImageResource(R.mipmap.icon_light);
                includePanel.addView(view6);
                break;
        }


    }

    /**
     * Adds three rows with the same labels and icon as the first three rows of the class 91 branch
     * in initSwitch.
     */
    private void initThreeWaySwitch(NeedBindingBean vo, LinearLayout includePanel) {

        View view1 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo1 = (ImageView) view1.findViewById(R.id.item_item_include_device_logo);
        TextView name1 = (TextView) view1.findViewById(R.id.item_item_include_device_name);
        name1.setText(mContext.getString(R.string.diyilukaiguan) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo1.setImageResource(R.mipmap.icon_light);
        includePanel.addView(view1);

        View view2 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo2 = (ImageView) view2.findViewById(R.id.item_item_include_device_logo);
        TextView name2 = (TextView) view2.findViewById(R.id.item_item_include_device_name);
        name2.setText(mContext.getString(R.string.dierlukaiguan) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo2.setImageResource(R.mipmap.icon_light);
        includePanel.addView(view2);

        View view3 = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo3 = (ImageView) view3.findViewById(R.id.item_item_include_device_logo);
        TextView name3 = (TextView) view3.findViewById(R.id.item_item_include_device_name);
        name3.setText(mContext.getString(R.string.disanlukaiguan) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo3.setImageResource(R.mipmap.icon_light);
        includePanel.addView(view3);

    }

    /**
     * Adds a single row labelled with R.string.dancha and the MAC suffix in brackets, using the
     * same icon as the main row for class 11.
     */
    private void initSingle(NeedBindingBean vo, LinearLayout includePanel) {

        View view = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
        TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
        name.setText(mContext.getString(R.string.dancha) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo.setImageResource(R.mipmap.icon_single);
        includePanel.addView(view);
    }

    /**
     * Single row for classes 71 and 72, with the same icon as the main row.
     */
    private void initMagnet(NeedBindingBean vo, LinearLayout includePanel) {

        View view = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
        TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
        name.setText(mContext.getString(R.string.menchuangci) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo.setImageResource(R.mipmap.icon_hardware_magnet);
        includePanel.addView(view);
    }

    /**
     * Single row for class 41, with the same icon as the main row.
     */
    private void initNightLight(NeedBindingBean vo, LinearLayout includePanel) {

        View view = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
        TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
        name.setText(mContext.getString(R.string.xiaoyedeng) + "("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo.setImageResource(R.mipmap.icon_hardware_nightlight);
        includePanel.addView(view);
    }

    /**
     * Builds one row from Utils.getDeviceDsc and Utils.getDeviceIcon, so any class without its own
     * branch still gets a named entry with the MAC suffix.
     */
    private void initCommon(NeedBindingBean vo, LinearLayout includePanel) {

        View view = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
        TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
        String nameStr = Utils.getDeviceDsc(vo.getDiviceClass());
        name.setText(nameStr+"("+vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+")");
        logo.setImageResource(Utils.getDeviceIcon(vo.getDiviceClass()));
        includePanel.addView(view);
    }

    /**
     * Labels the single row with the MAC suffix plus "-01" and no string resource, e.g. MAC ending
     * "12AB" gives "12AB-01".
     */
    private void initOpen(NeedBindingBean vo, LinearLayout includePanel) {

        View view = listContainer.inflate(R.layout.item_item_include_device, null);
        ImageView logo = (ImageView) view.findViewById(R.id.item_item_include_device_logo);
        TextView name = (TextView) view.findViewById(R.id.item_item_include_device_name);
        name.setText(vo.getMac().substring(vo.getMac()
                .length() - 4, vo.getMac().length())+"-01");
        logo.setImageResource(R.mipmap.icon_hardware_open);
        includePanel.addView(view);
    }


    public View.OnClickListener getItemAddOnClick() {
        return itemAddOnClick;
    }

    /**
     * Replaces the listener used by all rows, including rows already bound, because each wrapper
     * reads this field when clicked.
     */
    public void setItemAddOnClick(View.OnClickListener itemAddOnClick) {
        this.itemAddOnClick = itemAddOnClick;
    }

    public boolean isRuku() {
        return isRuku;
    }

    /**
     * Takes effect on the button labels at the next getView of each row.
     */
    public void setRuku(boolean ruku) {
        isRuku = ruku;
    }
}

/*
 * Binds a list of ControlModel entries to item_control rows, each showing a name, an optional
 * value and unit, an icon, an offline badge, a schedule icon and a warning icon. The constructor
 * and every notifyDataSetChanged call first run quchong, which drops some channel entries, removes
 * onlyCode duplicates and sorts. getView finds the bean type behind each model and applies color
 * and visibility rules keyed on the channel's device class. It then queries the plan manager to
 * decide the schedule icon, and forwards taps on the icon and text areas to listeners set through
 * the setters, with the model as the view's tag.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlPanelAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater listContainer;
    private int pageNumber = 0;	//记录当前的页数
    private int pageSize  = 10;	//每一页显示
    /**
     * Layout inflated for every new row; the constructor sets it to item_control.
     */
    private int itemViewResource;
    /**
     * Source of rows; once quchong runs on a list of two or more entries, this points to a new
     * ArrayList rather than the list the caller passed in.
     */
    private List<ControlModel> list;
    /**
     * Read at click time by the wrappers installed in getView, so setting it after rows are bound
     * still takes effect.
     */
    private View.OnClickListener itemLogoOnClick;
    private View.OnClickListener itemDscOnClick;

    /**
     * Holder caching the child views of one row, stored under the keyed tag R.id.item_grid_view so
     * recycled rows skip findViewById.
     */
    static class ListItemView{
        public RelativeLayout logoPanel;
        public LinearLayout dscPanel;
        public ImageView logo;
        public ImageView logoOffline;
        public TextView  name;
        public TextView  value;
        public TextView  unit;
        public ImageView time;
        public ImageView waring;
    }

    public ControlPanelAdapter(Context context,List<ControlModel> listData) {
        this.mContext = context;
        this.listContainer = LayoutInflater.from(mContext);
        this.itemViewResource = R.layout.item_control;
        this.list=listData;
        // Runs before the first bind, so the initial rows are already filtered and sorted.
        quchong();
    }
    //去重：跳过设备类型 251 的非零通道，并按 onlyCode 去掉重复项，然后排序
    private void quchong(){
        try{
            // Lists with zero or one entry skip filtering but still reach the sort below.
            if(list!=null&&list.size()>1){
                List<ControlModel>  listTmp   = new ArrayList<ControlModel>();
                boolean flag=false;
                for(ControlModel cm1:list){
                    // Channel beans of device class 0xFB (251) with a channel number above 0 are
                    // dropped, while channel 0 of such a device stays.
                    if (cm1.getBean() != null && cm1.getBean() instanceof ChannelBean && ((ChannelBean)cm1.getBean()).getDeviceclas() == 0xFB && ((ChannelBean)cm1.getBean()).getChannelNumber() > 0) {
                        continue;
                    } else {
                        flag = false;
                        // Entries with an empty onlyCode are never counted as duplicates and are
                        // always kept.
                        if (!StringUtil.isEmpty(cm1.getOnlyCode())) {
                            // Linear scan of the entries kept so far keeps the first occurrence:
                            // for codes A, B, A the result is A, B. The cost grows with the square
                            // of the list size.
                            for (ControlModel cm2 : listTmp) {
                                if (cm1.getOnlyCode().equals(cm2.getOnlyCode())) {
                                    flag = true;
                                    break;
                                }

                            }
                        }

                        if (!flag) {
                            listTmp.add(cm1);
                        }
                    }
                }
                list = listTmp;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Order comes from ControlModel's compareTo; this also runs when filtering was skipped or
        // threw, in which case the unfiltered list is sorted.
        Collections.sort(list);
    }
    @Override
    public int getCount() {
        return list==null?0:list.size();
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

        // Positions beyond the current list return convertView unchanged, without binding.
        if(position<list.size()){
            ControlModel controlModel=list.get(position);
            ChannelBean channelBean=null;
            InfraredBean infraredBean=null;
            TouchSwitchBean touchSwitchBean=null;
            // At most one of the three bean references is set, and later rules test channelBean
            // for null to tell channel rows from infrared and touch-switch rows.
            if(controlModel.getBean() instanceof ChannelBean){
                channelBean=(ChannelBean) controlModel.getBean();
            }else if(controlModel.getBean() instanceof InfraredBean){
                infraredBean=(InfraredBean)controlModel.getBean();
            }else if(controlModel.getBean() instanceof TouchSwitchBean){
                touchSwitchBean=(TouchSwitchBean)controlModel.getBean();
            }
            ListItemView listItemView = null;
            // New rows inflate and cache their children, while recycled rows reuse their cached
            // holder, so the branches below set visibility and colors again on each bind.
            if (convertView == null) {
                convertView = listContainer.inflate(itemViewResource, null);
                listItemView = new ListItemView();
                listItemView.logoPanel=convertView.findViewById(R.id.item_logo_panel);
                listItemView.dscPanel=convertView.findViewById(R.id.item_dsc_panel);

                listItemView.logo= convertView.findViewById(R.id.item_control_logo);
                listItemView.logoOffline=convertView.findViewById(R.id.item_control_logo_offline);
                listItemView.name = convertView.findViewById(R.id.item_control_name);
                listItemView.value = convertView.findViewById(R.id.item_control_value);
                listItemView.unit = convertView.findViewById(R.id.item_control_unit);
                listItemView.time = convertView.findViewById(R.id.item_control_time);
                listItemView.waring = (ImageView) convertView.findViewById(R.id.item_icon_waring);
                convertView.setTag(R.id.item_grid_view, listItemView);
            } else {
                listItemView = (ListItemView)convertView.getTag(R.id.item_grid_view);
            }

            //设置文字和图片
            listItemView.name.setText(controlModel.getName());
            // Device class 0xB5 rows hide the value and color the row by getCurtainsPos. Position
            // 0 uses the closed colors and 100 uses the model's background color. Anything
            // between, such as 40, uses blue_text as the background.
            if(channelBean!=null&&channelBean.getDeviceclas()==0xB5){
                int pos=channelBean.getCurtainsPos();
                listItemView.value.setVisibility(View.GONE);
                listItemView.value.setText("开度"+pos);
                if(pos==0){
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_item_close));
                }else if(100 == pos){
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.white));
                    convertView.setBackgroundColor(mContext.getResources().getColor(controlModel.getBgColor()));
                }else{
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.white));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.blue_text));
                }
            }else{
                // Other rows show the value text only when it is non-empty.
                if(StringUtil.isEmpty(controlModel.getValue())){
                    listItemView.value.setVisibility(View.GONE);
                }else{
                    listItemView.value.setVisibility(View.VISIBLE);
                    listItemView.value.setText(controlModel.getValue());
                }
                // Device class 0x105 always gets the closed colors, even when isOn is true; the
                // remaining rows follow isOn.
                if (channelBean != null && channelBean.getDeviceclas() == 0x105) {
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    listItemView.unit.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_item_close));
                } else if (controlModel.isOn()) {
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.white));
                    listItemView.unit.setTextColor(mContext.getResources().getColor(R.color.white));
                    convertView.setBackgroundColor(mContext.getResources().getColor(controlModel.getBgColor()));
                }else{
                    //关闭状态
                    listItemView.name.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    listItemView.value.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    listItemView.unit.setTextColor(mContext.getResources().getColor(R.color.bg_item_close_text));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_item_close));
                }
            }
            // Unit visibility is set here for every row; the 0x7A block below may change it again.
            if(StringUtil.isEmpty(controlModel.getUnit())){
                listItemView.unit.setVisibility(View.GONE);
            }else{
                listItemView.unit.setVisibility(View.VISIBLE);
                listItemView.unit.setText(controlModel.getUnit());
            }
            listItemView.logo.setImageResource(controlModel.getIconSn());
            //设备类型 123 与 271 离线时不显示离线图标
            if(controlModel.isOnline()){
                listItemView.logoOffline.setVisibility(View.GONE);
            }else{
                // Offline rows show the badge unless they are channels of class 0x7B or 0x10F.
                // Infrared and touch-switch rows show it whenever they are offline.
                if (channelBean == null || (channelBean.getDeviceclas() != 0x7B && channelBean.getDeviceclas() != 0x10F)) {
                    listItemView.logoOffline.setVisibility(View.VISIBLE);
                } else {
                    listItemView.logoOffline.setVisibility(View.GONE);
                }
            }
            // For class 0x7A, the unit view shows a status looked up in MainActivity.cameraStatus
            // by device MAC. Codes 1 and 3 show text, while 4, 0 and any other code hide it, and a
            // MAC missing from the map also hides it.
            if(channelBean!=null&&channelBean.getDeviceclas()==0x7A){
                if(MainActivity.cameraStatus.containsKey(channelBean.getDeviceMac())){
                    listItemView.unit.setTextColor(mContext.getResources().getColor(R.color.white));
                    switch (MainActivity.cameraStatus.get(channelBean.getDeviceMac())) {
                        case 1:
                            listItemView.unit.setVisibility(View.VISIBLE);
                            listItemView.unit.setText("连接中……");
                            break;
                        case 3:
                            listItemView.unit.setVisibility(View.VISIBLE);
                            listItemView.unit.setText("密码错误");
                            break;
                        case 4:
                            listItemView.unit.setVisibility(View.GONE);
                            listItemView.unit.setText("连接成功");
                            break;
                        case 0:
                            listItemView.unit.setVisibility(View.GONE);
                            listItemView.unit.setText("连接失败");
                            break;
                        default:
                            listItemView.unit.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    listItemView.unit.setVisibility(View.GONE);
                }
            }
            // Tagging both panels with the model lets the outer listeners read which row was
            // tapped through v.getTag().
            listItemView.logoPanel.setTag(controlModel);
            listItemView.dscPanel.setTag(controlModel);
            // New wrappers are installed on each bind; they read the listener field at click time,
            // so a null listener turns the tap into a no-op.
            listItemView.logoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemLogoOnClick!=null){
                        itemLogoOnClick.onClick(v);
                    }
                }
            });
            listItemView.dscPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemDscOnClick!=null){
                        itemDscOnClick.onClick(v);
                    }
                }
            });
            listItemView.dscPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LsToast.show("删除硬件,请到左侧菜单【硬件管理】");
                    // Returning false after the hint toast leaves the long press unconsumed.
                    return false;
                }
            });
            // Plan lookup keys are infraredId for infrared rows, switchId for touch-switch rows,
            // and deviceMac plus deviceChannel for channel rows. Other bean types pass an empty
            // map.
            Map<String, Object> parmsMap=new HashMap<>();
            if(channelBean==null){
                if(infraredBean!=null){
                    parmsMap.put("infraredId", infraredBean.getControlId());
                }else if(touchSwitchBean!=null){
                    parmsMap.put("switchId", touchSwitchBean.getSwitchId());
                }
            }else {
                parmsMap.put("deviceMac", channelBean.getDeviceMac());
                parmsMap.put("deviceChannel", channelBean.getChannelNumber());
            }
            // One plan query runs per bound row, and any matching plan shows the time icon.
            List<PlanBean> listPlan= ManagerFactory.getPlanManager().getListByParams(parmsMap);
            if(listPlan!=null&&listPlan.size()>0){
                listItemView.time.setVisibility(View.VISIBLE);
            }else{
                listItemView.time.setVisibility(View.GONE);
            }

            // The warning icon appears only for the listed device classes when getManualAlarm()
            // equals 1. INVISIBLE rather than GONE keeps its space in the layout.
            if (channelBean != null
                    && (channelBean.getDeviceclas() == 61 || channelBean.getDeviceclas() == 62
                    || channelBean.getDeviceclas() == 63 || channelBean.getDeviceclas() == 71
                    || channelBean.getDeviceclas() == 72 || channelBean.getDeviceclas() == 171
                    || channelBean.getDeviceclas() == 261)) {
                if (channelBean.getManualAlarm() == 1) {
                    listItemView.waring.setVisibility(View.VISIBLE);
                } else {
                    listItemView.waring.setVisibility(View.INVISIBLE);
                }
            } else {
                listItemView.waring.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    @Override
    public void notifyDataSetChanged() {
        // Re-filters and re-sorts before the views refresh, so models brought in by refreshList or
        // setList go through the same cleanup.
        quchong();
        super.notifyDataSetChanged();
    }
    public List<ControlModel> getList() {
        return list;
    }

    /**
     * Replaces the list without cleanup; the next notifyDataSetChanged runs quchong on it.
     */
    public void setList(List<ControlModel> list) {
        this.list = list;
    }
    /**
     * Clears and refills the adapter's current list in place, which after quchong may be its own
     * copy. Nothing redraws until notifyDataSetChanged is called.
     */
    public void refreshList(List<ControlModel> newList) {
        list.clear();
        list.addAll(newList);
    }

    public View.OnClickListener getItemLogoOnClick() {
        return itemLogoOnClick;
    }

    public void setItemLogoOnClick(View.OnClickListener itemLogoOnClick) {
        this.itemLogoOnClick = itemLogoOnClick;
    }

    public View.OnClickListener getItemDscOnClick() {
        return itemDscOnClick;
    }

    public void setItemDscOnClick(View.OnClickListener itemDscOnClick) {
        this.itemDscOnClick = itemDscOnClick;
    }
}

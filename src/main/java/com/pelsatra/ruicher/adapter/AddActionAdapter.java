/*
 * Shows a list of ExecParameterBean actions as rows with a name text and a value text, turning
 * each action's exec type and exec string into readable text. getView picks a branch by exec type
 * and formats the value. When the bean has no name, getView looks one up from the infrared,
 * channel, smart-home or touch-switch manager and stores it back on the bean. The backing list is
 * shared with the caller and refilled in place by refreshList. Row clicks and long clicks go to
 * listeners set through the setters, with the bean attached to the row view as a tag.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddActionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * 视图容器
     */
    private LayoutInflater listContainer;

    private int itemViewResource;
    private int pageSize = 10;
    private int pageNumber = 0;
    /**
     * Fetched once in the constructor and used only by the exec type 8 branch, to find a touch
     * switch by the bean's switch id.
     */
    private BaseManager<TouchSwitchBean> manager;

    /**
     * Keeps the given list object itself, so refreshList and the name write-backs in getView
     * change the caller's list too.
     */
    public AddActionAdapter(Context context, List<ExecParameterBean> listData) {
        mContext = context;
        listContainer = LayoutInflater.from(mContext);
        int setting_item_info = R.layout.item_add_condition;
        itemViewResource = setting_item_info;
        list = listData;
        manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
    }

    /**
     * Cached on each row view so that a recycled row skips the findViewById calls.
     */
    static class ListItemView { // 自定义控件集合
        public TextView name, value;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses a recycled row when one is given and fills both texts from the bean at this position.
     * It then tags the row with the bean and attaches new click handlers on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //立刻执行者实体类
        ExecParameterBean execParameterBean = list.get(position);
        ListItemView listItemView = null;
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.name = (TextView) convertView.findViewById(R.id.item_add_condition_name);
            listItemView.value = (TextView) convertView.findViewById(R.id.item_add_condition_value);
            // 设置控件集到convertView
            convertView.setTag(R.id.item_list_view, listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
        }

        InfraredBean infraredBean;
        //根据立刻执行者属性，判断执行参数的类型
        switch (execParameterBean.getExecType()) {

            case 1://红外设备参数，显示红外遥控器键值的名称
                String sb = "";
                // The exec string is split on slashes. Exactly two parts mean a remote key whose
                // index is the second part; any other count is read as an air-conditioner state.
                String as[] = execParameterBean.getExecString().split("/");
                LogUtils.e("AddActionAdapter", "args = " + execParameterBean.getExecString());
                if (as.length == 2) {//红外遥控器
                    // Joins the names of every custom key under this infrared id whose index
                    // equals the second part. A non-numeric part or a failed lookup is caught and
                    // leaves the text empty.
                    try {
                        Map<String, Object> valueMap = new HashMap<>();
                        valueMap.put("cid", execParameterBean.getInfraredId());
                        List<CustomKeyBean> customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(valueMap);
                        for (CustomKeyBean keyBean : customKeyBeanList) {
                            if (keyBean.getIndex() == (Integer.parseInt(as[1]))) {
                                sb = sb + keyBean.getName();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//空调
                    // Reads the temperature from part 1, the mode from part 7 and the wind from
                    // part 2 as 1-based indexes, and the power from part 5. For example, parts
                    // 1=26, 2=2, 5=1 and 7=2 give "26℃", then mode[1], Wind[1], "," and the open
                    // string.
                    sb = sb + as[1] + "℃";
                    String[] mode = new String[]{mContext.getString(R.string.mode_auto), mContext.getString(R.string.mode_zhileng),
                            mContext.getString(R.string.mode_choushi), mContext.getString(R.string.mode_songfeng),
                            mContext.getString(R.string.mode_zhire)};
                    sb = sb + mode[Integer.parseInt(as[7]) - 1];
                    String[] Wind = new String[]{mContext.getString(R.string.mode_auto), mContext.getString(R.string.mode_difeng),
                            mContext.getString(R.string.mode_zhongfeng), mContext.getString(R.string.mode_gaofeng)};
                    sb = sb + Wind[Integer.parseInt(as[2]) - 1];
                    if (as[5].equals("1")) {
                        sb = sb + "," + mContext.getString(R.string.open);
                    } else {
                        // When part 5 is anything other than "1", the whole text is replaced by
                        // the close string alone, without temperature, mode or wind.
                        sb = mContext.getString(R.string.close);
                    }
                }
                listItemView.value.setText(sb);

                // The name is looked up only while it is empty and is then written back onto the
                // bean. Later redraws of this row therefore skip the database query.
                if (StringUtil.isEmpty(execParameterBean.getName())) {
                    infraredBean = ManagerFactory.getInfraredManager().getObjectById(execParameterBean.getInfraredId());
                    if (infraredBean != null) {
                        execParameterBean.setName(infraredBean.getName());
                        list.get(position).setName(infraredBean.getName());
                    }
                }
                break;
            case 2://IO口通道,点灯
                // Only the exact string "0" shows closed; any other value, including null, shows
                // open.
                if ("0".equals(execParameterBean.getExecString())) {
                    listItemView.value.setText(R.string.close);
                } else {
                    listItemView.value.setText(R.string.open);
                }
                // The channel name is found by the device MAC together with the channel number.
                if (StringUtil.isEmpty(execParameterBean.getName())) {
                    //根据设备的mac地址和通道号查找对应的设备通道通道名
                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(execParameterBean.getDeviceMac(), execParameterBean.getChannelNumber());
                    if (channelBean != null) {
                        execParameterBean.setName(channelBean.getChannelNickName());
                        list.get(position).setName(channelBean.getChannelNickName());
                    }
                }
                break;
            case 3://智能设备参数
                // This is the inverse of the exec type 2 mapping: "1" shows closed and every other
                // value shows open.
                if ("1".equals(execParameterBean.getExecString())) {
                    listItemView.value.setText(R.string.close);
                } else {
                    listItemView.value.setText(R.string.open);
                }
                if (StringUtil.isEmpty(execParameterBean.getName())) {
                    Map<String, Object> valueMap = new HashMap<>();
                    // Smart-home beans are matched by parameter id. When several match, the first
                    // one's parameter name is used.
                    valueMap.put("parameterId", execParameterBean.getParamId());
                    List<SmartHomeBean> smartHomeBeanList = ManagerFactory.getSmartHomeManager().getListByParams(valueMap);
                    if (smartHomeBeanList != null && smartHomeBeanList.size() > 0) {
                        list.get(position).setName(smartHomeBeanList.get(0).getParameterName());
                        execParameterBean.setName(smartHomeBeanList.get(0).getParameterName());
                    }
                }
                break;
            case 5://推送消息
                String pushStr = execParameterBean.getExecString();
                // Strips a leading "1/" only when text follows it. "1/Hello" shows "Hello", while
                // "1/" alone is shown unchanged.
                if (pushStr.startsWith("1/") && pushStr.length() > 2) {
                    pushStr = pushStr.substring(2, pushStr.length());
                }
                listItemView.value.setText(pushStr);
                if (StringUtil.isEmpty(execParameterBean.getName())) {
                    list.get(position).setName(mContext.getString(R.string.tuisong));
                    execParameterBean.setName(mContext.getString(R.string.tuisong));
                }
                break;
            case 7://IO口通道,调光调速
                // The exact strings "256" and "512" show open and close. Any other value is parsed
                // as an integer, reduced by 768 and shown as a percentage, so "818" shows "50%".
                if ("256".equals(execParameterBean.getExecString())) {
                    listItemView.value.setText(R.string.open);
                } else if ("512".equals(execParameterBean.getExecString())) {
                    listItemView.value.setText(R.string.close);
                } else {
                    int ex = Integer.parseInt(execParameterBean.getExecString()) - 768;
                    listItemView.value.setText(ex + "%");
                }
                if (StringUtil.isEmpty(execParameterBean.getName())) {

                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(execParameterBean.getDeviceMac(), execParameterBean.getChannelNumber());
                    if (channelBean != null) {
                        execParameterBean.setName(channelBean.getChannelNickName());
                        list.get(position).setName(channelBean.getChannelNickName());
                    }
                }
                break;
            case 8:
                // Uses the same on/off mapping as exec type 2, but the name comes from the touch
                // switch with the bean's switch id.
                if ("0".equals(execParameterBean.getExecString())) {
                    listItemView.value.setText(R.string.close);
                } else {
                    listItemView.value.setText(R.string.open);
                }

                if (StringUtil.isEmpty(execParameterBean.getName())) {
                    TouchSwitchBean touchSwitchBean = manager.getObjectById(execParameterBean.getSwitchId());
                    if (touchSwitchBean != null) {
                        execParameterBean.setName(touchSwitchBean.getName());
                        list.get(position).setName(touchSwitchBean.getName());
                    }
                }
                break;
            // Other exec types leave the value text as the recycled row last showed it.
            default:
                break;
        }
        // Runs after the switch so that any name found above is shown. A bean still without a name
        // shows its name field as it is.
        listItemView.name.setText(execParameterBean.getName());

        //将执行者信息放到convertView的tag中
        convertView.setTag(R.id.item_list_data, execParameterBean);
        //给convertView设置监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the rows are
                // drawn still gets clicks. The clicked view carries the bean under the
                // item_list_data tag.
                if (listItemOnClick != null) {
                    listItemOnClick.onClick(v);
                }
            }
        });
        //给convertView设置监听器
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listItemOnLongClick != null) {
                    // The listener's own return value is ignored; whenever a listener is set, the
                    // press counts as consumed.
                    listItemOnLongClick.onLongClick(v);
                    return true;
                }
                // Without a long-click listener the long press is reported as not consumed.
                return false;
            }
        });
        return convertView;
    }

    /**
     * Holds the rows in display order. It is the same object the caller passed or set, and
     * getView's name write-backs and refreshList change it in place.
     */
    private List<ExecParameterBean> list;

    /**
     * @return the list
     */
    public List<ExecParameterBean> getList() {
        return list;
    }

    /**
     * @param list the list to set
     */
    public void setList(List<ExecParameterBean> list) {
        this.list = list;
    }

    /**
     * Copies the new items before clearing, so passing the adapter's own list from getList keeps
     * its contents instead of emptying it. The list object stays the same and is refilled, and
     * then the view is told to redraw.
     */
    public void refreshList(List<ExecParameterBean> listData) {
        List<ExecParameterBean> name = new ArrayList<ExecParameterBean>();
        for (ExecParameterBean device : listData) {
            name.add(device);
        }
        list.clear();
        this.list.addAll(name);
        notifyDataSetChanged();
    }

    private View.OnClickListener listItemOnClick;

    /**
     * @return the listItemOnClick
     */
    public View.OnClickListener getListItemOnClick() {
        return listItemOnClick;
    }


    /**
     * @param listItemOnClick the listItemOnClick to set
     */
    public void setListItemOnClick(View.OnClickListener listItemOnClick) {
        this.listItemOnClick = listItemOnClick;
    }

    private View.OnLongClickListener listItemOnLongClick;

    public View.OnLongClickListener getListItemOnLongClick() {
        return listItemOnLongClick;
    }

    public void setListItemOnLongClick(View.OnLongClickListener onLongClick) {
        this.listItemOnLongClick = onLongClick;
    }


}

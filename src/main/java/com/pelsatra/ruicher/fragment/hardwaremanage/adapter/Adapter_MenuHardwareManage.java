/*
 * Binds hardware device entries to rows of a list, each row showing a device icon and type label,
 * its MAC, a pd value and a collapsible block of channel nicknames. getView inflates or reuses a
 * row and caches its child views in a ListItemView holder stored as the row's tag. It then
 * rebuilds the channel labels from the item's channel list and applies the item's isGone value to
 * the expandable parts and the arrow button. The backing list is the one passed to the
 * constructor: refreshList copies new entries into it in place, while setListItems swaps the
 * reference and leaves refreshing to the caller.
 */
package com.pelsatra.ruicher.fragment.hardwaremanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.entitys.HardWareManagerBean;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_MenuHardwareManage extends BaseAdapter {
    List<HardWareManagerBean> listItems;
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Holder of the row most recently bound by getView; every call overwrites it, so it refers to
     * the current row only while that call runs.
     */
    ListItemView listItemView = null;

    public Adapter_MenuHardwareManage(Context context, List<HardWareManagerBean> listItems) {
        this.context = context;
        this.listItems = listItems;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the list size, but getItem and getItemId do not map positions to
        // data, so callers that need an entry read it from getListItems().
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {

        // A new row has its children looked up once and kept in the holder, while a recycled row
        // takes the holder back from its tag, so the tag set at the end of this branch must stay
        // in place.
        if (view == null) {
            listItemView = new ListItemView();
            view = layoutInflater.inflate(R.layout.listview_item_hardwaremanage, null);
            listItemView.iv_device = (ImageView) view.findViewById(R.id.iv_hardwaremanage_hard);
            listItemView.tv_deviceType = (RcTextView) view.findViewById(R.id.tv_hardwaremanage_name);
            listItemView.tv_mac = (RcTextView) view.findViewById(R.id.tv_hardwaremanage_mac);
            listItemView.tv_pd = (RcTextView) view.findViewById(R.id.tv_hardwaremanage_pd);
            listItemView.tv_devname = (RcTextView) view.findViewById(R.id.tv_hardwaremanage_devname);
            listItemView.tv_pdname = (RcTextView) view.findViewById(R.id.tv_hardwaremanage_pdname);
            listItemView.ll_channels = (LinearLayout) view.findViewById(R.id.ll_hardwaremanage_dev);
            listItemView.ib_right = (ImageButton) view.findViewById(R.id.ib_hardwaremanage_add);
            listItemView.ib_right.setTag(0);
            // New rows start collapsed with the down arrow; the item's own isGone value is applied
            // further down for every row, new or recycled.
            int isGone = View.GONE;
            listItemView.ll_channels.setVisibility(isGone);
            listItemView.tv_pdname.setVisibility(isGone);
            listItemView.tv_pd.setVisibility(isGone);
            listItemView.tv_devname.setVisibility(isGone);
            if (isGone == View.GONE) {
                listItemView.ib_right.setImageResource(R.mipmap.menu_hardmanage_down);
            } else {
                listItemView.ib_right.setImageResource(R.mipmap.menu_hardmanage_up);
            }
            List<ChannelBean> list_channels = listItems.get(position).getChannels();
            // Holds nicknames already shown in this row. A nickname that StringUtil.isEmpty
            // reports as empty is still stored but never matched, because the duplicate test only
            // runs for non-empty names. Example: channels named A, A, empty and empty give the
            // labels A, empty and empty.
            Map<String, ChannelBean> channelBeanMap = new HashMap<>();
            if (list_channels != null) {
                for (ChannelBean channelBean : list_channels) {
                    // skip sub-channels of device class 251 and repeated nicknames
                    if ((channelBean.getDeviceclas() == 251 && channelBean.getChannelNumber() > 0)
                            || !StringUtil.isEmpty(channelBean.getChannelNickName()) && channelBeanMap.containsKey(channelBean.getChannelNickName())) {
                        continue;
                    }
                    channelBeanMap.put(channelBean.getChannelNickName(), channelBean);
                    // Each kept channel becomes a plain text label in the hint colour, appended to
                    // the channel container in list order.
                    RcTextView tv_channel = new RcTextView(context, null);
                    tv_channel.setTextColor(context.getResources().getColor(R.color.tv_hint));
                    tv_channel.setText(channelBean.getChannelNickName());
                    listItemView.ll_channels.addView(tv_channel);
                }
            }
            view.setTag(listItemView);
        } else {
            listItemView = (ListItemView) view.getTag();
            // A recycled row still holds labels from the item it showed before, so they are
            // removed before the current item's channels are added; without this, labels would
            // pile up as the list scrolls.
            List<ChannelBean> list_channels = listItems.get(position).getChannels();
            if (listItemView.ll_channels != null) {
                listItemView.ll_channels.removeAllViews();
            }
            Map<String, ChannelBean> channelBeanMap = new HashMap<>();
            if (list_channels != null) {
                for (ChannelBean channelBean : list_channels) {
                    // This is the same filter used for new rows: a class 251 channel is kept only
                    // when its channel number is 0 or less, so numbers 0, 1 and 2 give one label.
                    if ((channelBean.getDeviceclas() == 251 && channelBean.getChannelNumber() > 0)
                            || !StringUtil.isEmpty(channelBean.getChannelNickName()) && channelBeanMap.containsKey(channelBean.getChannelNickName())) {
                        continue;
                    }
                    channelBeanMap.put(channelBean.getChannelNickName(), channelBean);
                    RcTextView tv_channel = new RcTextView(context, null);
                    tv_channel.setTextColor(context.getResources().getColor(R.color.tv_hint));
                    tv_channel.setText(channelBean.getChannelNickName());
                    listItemView.ll_channels.addView(tv_channel);
                }
            }
        }

        // isGone is read as a View visibility constant. View.VISIBLE (0) shows the pd, pd name,
        // device name and channel block, View.GONE (8) hides them, and any other number makes them
        // INVISIBLE so they keep their space. The arrow points down only for GONE, so INVISIBLE
        // rows still get the up arrow.
        int isGone = Integer.valueOf(listItems.get(position).getIsGone());
        if (isGone == View.VISIBLE) {
            listItemView.ll_channels.setVisibility(View.VISIBLE);
            listItemView.tv_pdname.setVisibility(View.VISIBLE);
            listItemView.tv_pd.setVisibility(View.VISIBLE);
            listItemView.tv_devname.setVisibility(View.VISIBLE);
        } else if (View.GONE == isGone) {
            listItemView.ll_channels.setVisibility(View.GONE);
            listItemView.tv_pdname.setVisibility(View.GONE);
            listItemView.tv_pd.setVisibility(View.GONE);
            listItemView.tv_devname.setVisibility(View.GONE);
        } else {
            listItemView.ll_channels.setVisibility(View.INVISIBLE);
            listItemView.tv_pdname.setVisibility(View.INVISIBLE);
            listItemView.tv_pd.setVisibility(View.INVISIBLE);
            listItemView.tv_devname.setVisibility(View.INVISIBLE);
        }
        if (isGone == View.GONE) {
            listItemView.ib_right.setImageResource(R.mipmap.menu_hardmanage_down);
        } else {
            listItemView.ib_right.setImageResource(R.mipmap.menu_hardmanage_up);
        }
        // With no device-type code, the numeric type chooses the look. Types 1 to 6 share one icon
        // and background with a label from Utils.getDeviceYDsc. Type 191, and any other type, gets
        // the light icon, no background and the item's nickname.
        if (TextUtils.isEmpty(listItems.get(position).getTv_deviceType())) {
            if (listItems.get(position).getType() == 1) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            } else if (listItems.get(position).getType() == 2) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            } else if (listItems.get(position).getType() == 3) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            } else if (listItems.get(position).getType() == 4) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            } else if (listItems.get(position).getType() == 5) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            } else if (listItems.get(position).getType() == 6) {
                listItemView.iv_device.setImageResource(R.mipmap.icon_ktykq);
                listItemView.iv_device.setBackgroundResource(R.drawable.icon_ktykq_f);
                listItemView.tv_deviceType.setText(Utils.getDeviceYDsc(listItems.get(position).getType()));
            }else if(listItems.get(position).getType()==191){
                listItemView.iv_device.setImageResource(R.mipmap.icon_light);
                listItemView.iv_device.setBackgroundColor(0);
                listItemView.tv_deviceType.setText(listItems.get(position).getNickName());
            }else {
                listItemView.iv_device.setImageResource(R.mipmap.icon_light);
                listItemView.iv_device.setBackgroundColor(0);
                listItemView.tv_deviceType.setText(listItems.get(position).getNickName());
            }
        } else {
            // A non-numeric type code is caught and leaves cls at 0, which is then passed to the
            // icon and description lookups like any other code.
            int cls = 0;
            try {
                cls = Integer.parseInt(listItems.get(position).getTv_deviceType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int res = Utils.getDeviceIcon(cls);

            // A lookup result of 0 means no icon resource, so the light icon is shown instead.
            if (res == 0){
                listItemView.iv_device.setImageResource(R.mipmap.icon_light);
            }else {
                listItemView.iv_device.setImageResource(res);
            }
            listItemView.tv_deviceType.setText(Utils.getDeviceDsc(cls));
            // The background is cleared because a recycled row may still carry the background set
            // for types 1 to 6.
            listItemView.iv_device.setBackgroundColor(0);

        }
        listItemView.tv_mac.setText(listItems.get(position).getDeviceMac());
        listItemView.tv_pd.setText(listItems.get(position).getTv_pd());
        // When StringUtil.isEmpty reports the pd view as empty, the pd value and its label are
        // hidden, overriding the expanded state set above.
        if (StringUtil.isEmpty(listItemView.tv_pd)) {
            listItemView.tv_pdname.setVisibility(View.GONE);
            listItemView.tv_pd.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * View holder for one row, stored as the row view's tag so findViewById runs only when a row
     * is first inflated.
     */
    public final class ListItemView {
        ImageView iv_device;
        RcTextView tv_deviceType;
        RcTextView tv_mac;
        RcTextView tv_pd;
        RcTextView tv_devname;
        RcTextView tv_pdname;
        LinearLayout ll_channels;
        ImageButton ib_right;
    }

    public List<HardWareManagerBean> getListItems() {
        return listItems;
    }

    /**
     * Replaces the list reference without refreshing the list; call notifyDataSetChanged
     * afterwards for the change to show.
     */
    public void setListItems(List<HardWareManagerBean> listItems) {
        this.listItems = listItems;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Empties the held list and copies the new entries into it, so the list object given to the
     * constructor changes in place and any other holder of that reference sees the new contents.
     */
    public void refreshList(List<HardWareManagerBean> list) {
        listItems.clear();
        listItems.addAll(list);
        notifyDataSetChanged();
    }

}

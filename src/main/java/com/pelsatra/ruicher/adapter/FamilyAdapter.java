/*
 * Binds SmartHomeBean entries to list rows that show a name, an on/off switch and a countdown
 * label, inside a list owned by a BaseFragment. The constructor and notifyDataSetChanged both
 * rebuild the list without duplicates and copy each entry's state into the shared
 * RuicherConfig.smartHomeMap, where isClose 2 becomes true. getView fills each row from its bean
 * and from the seconds in MainActivity.smartHomeTime, and records every countdown label so refTime
 * can rewrite their text later without a rebind. Switch changes and long presses go to listeners
 * the caller sets; a tap on a row opens FragSmartHomeAdd through the owning fragment.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanapi.switchbutton.SwitchButton;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.fragment.tabfamily.FragSmartHomeAdd;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdapter extends BaseAdapter {

    /**
     * Owning fragment, used to show FragSmartHomeAdd when a row is tapped.
     */
    private BaseFragment baseFragment;

    private Context mContext;

    private LayoutInflater listContainer;

    private int itemViewResource;

    private List<SmartHomeBean> list;

    private CompoundButton.OnCheckedChangeListener changeListener;

    private View.OnLongClickListener onLongClickListener;

    private int pageNumber = 0;

    private int pageSize = 10;

    /**
     * Every countdown label bound by getView, each tagged with its row's parameter id as a Long;
     * refTime reads the tag a label holds at that moment, so a recycled label shows its current
     * row's time.
     */
    private List<TextView> listCutDownTime = new ArrayList<>();

    private List<SwitchButton> listSwitchButton = new ArrayList<>();

    /**
     * View holder kept on each row view under the key R.id.item_list_view, so recycled rows skip
     * the findViewById lookups.
     */
    static class ListItemView {

        public RelativeLayout panel;
        public TextView cutDownTime;
        public TextView name;
        public SwitchButton switchButton;

    }

    /**
     * Keeps the first entry for each parameter name and drops later ones, into a new list; a null
     * input gives an empty list. The map is written for every input entry, duplicates included, so
     * with two entries sharing an id the later one's state wins.
     */
    public FamilyAdapter(BaseFragment baseFragment, Context context, List<SmartHomeBean> list) {
        this.baseFragment = baseFragment;
        this.mContext = context;
        this.listContainer = LayoutInflater.from(mContext);
        this.itemViewResource = R.layout.listview_item_family;
        List<SmartHomeBean> listTmp = new ArrayList<>();
        if (list != null) {
            // skip entries whose name is already listed
            for (SmartHomeBean smb : list) {
                boolean has = false;
                for (SmartHomeBean tmp : listTmp) {
                    if (smb.getParameterName().equals(tmp.getParameterName())) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    listTmp.add(smb);
                }
                RuicherConfig.smartHomeMap.put(smb.getParameterId(), smb.getIsClose() == 2 ? true : false);
            }
        }
        this.list = listTmp;
    }

    /**
     * For each recorded label whose id is in smartHomeTime, sets the text and hides it at 0
     * seconds. Labels whose id is absent keep their old text. Any exception, such as from a label
     * with no tag, is printed and ends the loop for the labels after it.
     */
    public void refTime() {
        try {
            for (TextView textView : listCutDownTime) {
                long id = (long) textView.getTag();
                if (MainActivity.smartHomeTime.containsKey(id)) {
                    int seconds = MainActivity.smartHomeTime.get(id).intValue();
                    if (seconds == 0) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    LogUtils.e("seconds", "seconds = " + seconds);
                    textView.setText(StringUtil.getSecondDsc(seconds));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deduplicates by parameter id rather than by name, keeping the first, so ids 5, 7, 5 become
     * 5, 7. smartHomeMap is refreshed for all entries.
     */
    @Override
    public void notifyDataSetChanged() {
        List<SmartHomeBean> listTmp = new ArrayList<>();
        // skip entries whose parameter id is already listed
        for (SmartHomeBean smartHomeBean : list) {
            boolean has = false;
            for (SmartHomeBean sm : listTmp) {
                if (smartHomeBean.getParameterId() == sm.getParameterId()) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                listTmp.add(smartHomeBean);
            }
            RuicherConfig.smartHomeMap.put(smartHomeBean.getParameterId(), smartHomeBean.getIsClose() == 2 ? true : false);
        }
        this.list = listTmp;
        // Told after the rebuild, so the list view reads the deduplicated count.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data is read through getList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyAdapter.ListItemView listItemView;
        if (convertView == null) {
            // Inflated without a parent, so the row's own root layout parameters are not applied
            // from the list.
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new FamilyAdapter.ListItemView();
            listItemView.panel = (RelativeLayout) convertView.findViewById(R.id.iv_family_group_panel);
            listItemView.name = (TextView) convertView.findViewById(R.id.tv_family_group);
            listItemView.switchButton = (SwitchButton) convertView.findViewById(R.id.frag_family_switch);
            listItemView.cutDownTime = (TextView) convertView.findViewById(R.id.tv_family_cutdowntime);
            convertView.setTag(R.id.item_list_view, listItemView);
        } else {
            listItemView = (FamilyAdapter.ListItemView) convertView.getTag(R.id.item_list_view);
        }

        final SmartHomeBean smartHomeBean = list.get(position);

        listItemView.name.setText(smartHomeBean.getParameterName());

        // The listener is removed before the checked state is set from the bean, so binding a row
        // does not reach changeListener as if the user toggled it.
        listItemView.switchButton.setOnCheckedChangeListener(null);
        listItemView.switchButton.setCheckedImmediately(smartHomeBean.getIsClose() == 2);
        // The bean rides on the switch tag, so changeListener can find the entry through
        // compoundButton.getTag().
        listItemView.switchButton.setTag(smartHomeBean);
        listItemView.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (changeListener != null) {
                    changeListener.onCheckedChanged(compoundButton, b);
                }
            }
        });

        // Added on every bind, recycled switches included.
        listSwitchButton.add(listItemView.switchButton);

        listItemView.panel.setTag(smartHomeBean);
        listItemView.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartHomeBean smartHomeBean = (SmartHomeBean) view.getTag();
                // A row whose name equals the string resource jiatingbaobiao opens nothing; any
                // other row passes its bean to FragSmartHomeAdd under the key "smartHomeBean".
                if (!mContext.getString(R.string.jiatingbaobiao).equals(smartHomeBean.getParameterName())) {
                    FragSmartHomeAdd fragSmartHomeAdd = new FragSmartHomeAdd();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("smartHomeBean", smartHomeBean);
                    fragSmartHomeAdd.setArguments(bundle);
                    baseFragment.showFrag(fragSmartHomeAdd);
                }

            }
        });


        listItemView.panel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(view);
                }
                // Returning false leaves the long press unconsumed, so the view may still handle
                // it as a click.
                return false;
            }
        });

        // Unchecked rows are drawn at 0.7 alpha, checked rows fully opaque.
        if (listItemView.switchButton.isChecked()) {
            convertView.setAlpha(1f);
        } else {
            convertView.setAlpha(0.7f);
        }

        try {
            // With no entry in smartHomeTime the label is hidden; with 0 seconds it also hides,
            // otherwise it shows the text from StringUtil.getSecondDsc.
            if (MainActivity.smartHomeTime.containsKey(smartHomeBean.getParameterId())) {
                int seconds = MainActivity.smartHomeTime.get(smartHomeBean.getParameterId()).intValue();
                listItemView.cutDownTime.setText(StringUtil.getSecondDsc(seconds));
                if (seconds == 0) {
                    listItemView.cutDownTime.setVisibility(View.GONE);
                } else {
                    listItemView.cutDownTime.setVisibility(View.VISIBLE);
                }
            } else {
                listItemView.cutDownTime.setVisibility(View.GONE);
            }
            // The tag is set whether or not a countdown exists, so refTime can pick up a countdown
            // that starts later for this row.
            listItemView.cutDownTime.setTag(Long.valueOf(smartHomeBean.getParameterId()));
            listCutDownTime.add(listItemView.cutDownTime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Copies the given entries into the adapter's current list, then notifyDataSetChanged drops
     * repeated ids and refreshes smartHomeMap.
     */
    public void refreshList(List<SmartHomeBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    public List<SmartHomeBean> getList() {
        return list;
    }

    /**
     * Replaces the list as given, with no deduplication or refresh until notifyDataSetChanged is
     * called.
     */
    public void setList(List<SmartHomeBean> list) {
        this.list = list;
    }

    public CompoundButton.OnCheckedChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public List<TextView> getListCutDownTime() {
        return listCutDownTime;
    }

    /**
     * Replaces the labels refTime walks; getView keeps appending to whichever list is set.
     */
    public void setListCutDownTime(List<TextView> listCutDownTime) {
        this.listCutDownTime = listCutDownTime;
    }
}

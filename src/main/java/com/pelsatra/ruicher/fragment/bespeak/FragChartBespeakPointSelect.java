/*
 * Shows one device channel's reservations as a week grid and lets the user book one-hour slots in
 * it. initView writes the week and day headers, builds a left column of hour labels and one
 * tappable cell per hour in each of seven day columns, then calls initData. initData fetches that
 * week's reservations over HTTP and lays them over the grid as colored blocks sized and placed by
 * time. Cells toggle a selection flag in tag0, and the popup's done action (addNew) sends one add
 * request per selected cell. readMsg counts the replies, recolors confirmed cells and reloads the
 * week through mHandler.
 */
package com.pelsatra.ruicher.fragment.bespeak;

import Common.PBMessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.http.HttpKit;
import com.pelsatra.ruicher.net.http.RJ;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Depends on setChannelBean having been called before the view is created, because
 * onCoreViewCreated and readConfig dereference channelBean at once.
 */
public class FragChartBespeakPointSelect extends BaseFragment {

    /**
     * Supplies the device mac, the channel number and the preference key for the grid settings; it
     * stays null until setChannelBean runs.
     */
    private ChannelBean channelBean;
    /**
     * Only passed on to FragBeaspeakSetting when the settings screen is opened.
     */
    private ControlModel controlModel;

    /**
     * Kept from onCoreCreateView so that later rebuilds can inflate hour labels, cells and
     * reservation blocks.
     */
    private LayoutInflater layoutInflater;
    /**
     * Created in onCoreViewCreated; its listener sends every popup click back to this fragment's
     * onClick.
     */
    private PopuwindowCustomKey popuwindowCustomKey;

    /**
     * The seven day columns: panel1 is day 0, the day of curWeekStartTime, and panel7 is day 6.
     */
    @InjectView(R.id.frag_chart_bespeak_context_panel1)
    private RelativeLayout layoutPanel1;
    @InjectView(R.id.frag_chart_bespeak_context_panel2)
    private RelativeLayout layoutPanel2;
    @InjectView(R.id.frag_chart_bespeak_context_panel3)
    private RelativeLayout layoutPanel3;
    @InjectView(R.id.frag_chart_bespeak_context_panel4)
    private RelativeLayout layoutPanel4;
    @InjectView(R.id.frag_chart_bespeak_context_panel5)
    private RelativeLayout layoutPanel5;
    @InjectView(R.id.frag_chart_bespeak_context_panel6)
    private RelativeLayout layoutPanel6;
    @InjectView(R.id.frag_chart_bespeak_context_panel7)
    private RelativeLayout layoutPanel7;
    /**
     * Holds the hour labels; it is cleared and refilled on every initView.
     */
    @InjectView(R.id.frag_chart_bespeak_left_panel)
    private RelativeLayout                    leftPanel;
    /**
     * Shows the year and the week's date range; clicking it (last_week_text) jumps back to the
     * current week.
     */
    @InjectView(R.id.last_week_text)
    private TextView                          textWeekView;
    /**
     * Day headers, each holding a date and a weekday name, filled in column order by initView.
     */
    @InjectView(R.id.frag_chart_bespeak_top1)
    private TextView                          textViewTop1;
    @InjectView(R.id.frag_chart_bespeak_top2)
    private TextView                          textViewTop2;
    @InjectView(R.id.frag_chart_bespeak_top3)
    private TextView                          textViewTop3;
    @InjectView(R.id.frag_chart_bespeak_top4)
    private TextView                          textViewTop4;
    @InjectView(R.id.frag_chart_bespeak_top5)
    private TextView                          textViewTop5;
    @InjectView(R.id.frag_chart_bespeak_top6)
    private TextView                          textViewTop6;
    @InjectView(R.id.frag_chart_bespeak_top7)
    private TextView                          textViewTop7;
    @InjectView(R.id.last_week_btn)
    private Button lastWeekBtn;
    @InjectView(R.id.next_week_btn)
    private Button nextWeekBtn;

    /**
     * Pixel height of one hour row; every vertical margin and block height in the grid is a
     * multiple or fraction of it.
     */
    private int height = 0; // 一个小时的高底
    /**
     * Hour range shown, inclusive at both ends, so 6 to 22 gives 17 rows.
     */
    private int                               startHour               = 6;                                 // 开始时间
    private int                               stopHour                = 22;                                // 结束时间

    private List<PBMessage.Reservation>       listHas                 = new ArrayList<PBMessage.Reservation>();
    private List<PBMessage.Reservation>       listNot                 = new ArrayList<PBMessage.Reservation>();
    /**
     * Start of the displayed week in milliseconds; 0 means unset, and initView then fills it with
     * the beginning of the current week.
     */
    private long                              curWeekStartTime        = 0;                                // 当前开始时间

    /**
     * Same order as the panels, so a list index equals the day index; it is used to sweep every
     * column's children.
     */
    private List<RelativeLayout> layoutList = new ArrayList<>();

    /**
     * Message 0 closes dialogs and reloads the week; readMsg reposts it to debounce that reload
     * while add replies arrive.
     */
    private Handler                                 mHandler                = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch( msg.what )
            {
                case 0:
                    closeProgressAllDialog();
                    initData();
                    break;
            }
        }
    };

    /**
     * Maps a formatted start time to its grid cell; addNew rebuilds it with every cell, selected
     * or not, so a 6 to 22 grid holds 7 × 17 = 119 entries.
     */
    private Map<String, View> viewMap = new HashMap<>();
    /**
     * Successful add replies counted since the last addNew or since the last immediate reload.
     */
    private int count = 0;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated with a null parent, so each child's size comes only from the layout params set
        // later.
        View view = inflater.inflate(R.layout.frag_chart_bespeak, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("总览");
        // Clicking the title opens the reservation settings screen, the same action as the popup's
        // set entry.
        view.findViewById(R.id.app_title).setOnClickListener(this);
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
        layoutList = new ArrayList<>();
        layoutList.add(layoutPanel1);
        layoutList.add(layoutPanel2);
        layoutList.add(layoutPanel3);
        layoutList.add(layoutPanel4);
        layoutList.add(layoutPanel5);
        layoutList.add(layoutPanel6);
        layoutList.add(layoutPanel7);
        // readConfig must run before initView, because initView reads height, startHour and
        // stopHour to build the rows.
        readConfig();
        initView();
        BespeakController.listBespeakRequest(channelBean.getDeviceMac(),channelBean.getChannelNumber());
        popuwindowCustomKey = new PopuwindowCustomKey(mContext,false,false,false,true,false,true);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View view) {
                FragChartBespeakPointSelect.this.onClick(view);
            }
        });
    }

    /**
     * Reads grid settings stored as a comma-separated string: field 2 is the hour height in tens
     * of dp, field 3 the first hour and field 4 the last hour. For example, a field 2 of "4" gives
     * dip2px(40). Fewer than five fields or a non-number throws, and the catch keeps whatever was
     * assigned before the failing field.
     */
    private void readConfig() {
        // The height is reset to 40dp on each call, but startHour and stopHour keep their previous
        // values when nothing is stored.
        height = LsViewUtil.dip2px(mContext,40); // 一个小时的高底
        try {
            String data = PreferenceUtil.getString(channelBean.getReserveConfigKey());
            if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(data)) {
                String[] set = data.split(",");
                height = LsViewUtil.dip2px(mContext,Integer.parseInt(set[2]) * 10); // 一个小时的高底
                startHour = Integer.parseInt(set[3]); // 竖向从几点开始
                stopHour = Integer.parseInt(set[4]); // 竖向预设结束的时间
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the settings and rebuilds the grid for the same week, which also triggers a reload
     * through initView.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        readConfig();
        initView();
    }

    /**
     * Rebuilds the headers and the empty grid for curWeekStartTime, then calls initData to overlay
     * reservations.
     */
    private void initView() {
        if(curWeekStartTime == 0) {
            curWeekStartTime = StringUtil.getBeginDayOfWeek();
        }
        // This calendar starts on day 0 and is moved forward one day before each later header, so
        // header i shows day i.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curWeekStartTime);
        String startWeekStr = StringUtil.getDateStr2Day2(curWeekStartTime);
        String stopWeekStr = StringUtil.getDateStr2Day2(StringUtil.getEndDayOfWeek(curWeekStartTime));
        LogUtils.e(TAG,"开始时间："+startWeekStr);
        LogUtils.e(TAG,"结束时间："+stopWeekStr);
        String strWeek = "";
        strWeek += calendar.get(Calendar.YEAR);
        strWeek += "\n";
        strWeek += startWeekStr;
        strWeek += "~";
        strWeek += stopWeekStr;
        textWeekView.setText(strWeek);
        for(int i=0;i<7;i++) {
            if(i != 0)
                calendar.add(Calendar.DATE,1);
            String str = "";
            str += StringUtil.getDateStr2Day2(calendar.getTimeInMillis());
            str += "\n";
            str += StringUtil.getDateStr4Week(calendar);
            switch (i)
            {
                case 0:
                    textViewTop1.setText(str);
                    break;
                case 1:
                    textViewTop2.setText(str);
                    break;
                case 2:
                    textViewTop3.setText(str);
                    break;
                case 3:
                    textViewTop4.setText(str);
                    break;
                case 4:
                    textViewTop5.setText(str);
                    break;
                case 5:
                    textViewTop6.setText(str);
                    break;
                case 6:
                    textViewTop7.setText(str);
                    break;
            }
        }

        // Clearing every panel removes old cells and old reservation blocks alike, so a rebuild
        // never stacks rows.
        leftPanel.removeAllViews();
        layoutPanel1.removeAllViews();
        layoutPanel2.removeAllViews();
        layoutPanel3.removeAllViews();
        layoutPanel4.removeAllViews();
        layoutPanel5.removeAllViews();
        layoutPanel6.removeAllViews();
        layoutPanel7.removeAllViews();
        // One row per hour; its top margin is height × (hour − startHour), e.g. hour 9 with
        // startHour 6 and a height of 120 px sits at 360 px.
        for(int i=startHour;i<=stopHour;i++) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.frag_chart_bespeak_left_text, null);
            textView.setHeight(height);
            RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, height);
            int marginTop = height * ( i - startHour);
            layoutParamsLeft.setMargins(0, marginTop, 0, 0);
            textView.setLayoutParams(layoutParamsLeft);
            // Pads single-digit hours, so 6 becomes 06:00.
            if(i<10)
                textView.setText("0"+i+":00");
            else
                textView.setText(""+i+":00");
            leftPanel.addView(textView);
            // Cell tags: tag0 is the selection flag, tag1 the day index and tag2 the hour. A
            // non-null tag0 is what marks a view as a grid cell rather than a reservation block.
            for(int j=0;j<7;j++){
                TextView v = (TextView)
                        layoutInflater.inflate(R.layout.frag_chart_bespeak_left_text, null);
                v.setHeight(height);
                v.setTag(R.id.tag0,false);
                v.setTag(R.id.tag1,j);
                v.setTag(R.id.tag2,i);
                v.setText("");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                layoutParams.setMargins(0, marginTop, 0, 0);
                v.setLayoutParams(layoutParams);
                switch (j)
                {
                    case 0:
                        layoutPanel1.addView(v);
                        break;
                    case 1:
                        layoutPanel2.addView(v);
                        break;
                    case 2:
                        layoutPanel3.addView(v);
                        break;
                    case 3:
                        layoutPanel4.addView(v);
                        break;
                    case 4:
                        layoutPanel5.addView(v);
                        break;
                    case 5:
                        layoutPanel6.addView(v);
                        break;
                    case 6:
                        layoutPanel7.addView(v);
                        break;
                }
            }
        }
        // Reservations are always requested after the grid exists, because the response handler
        // adds blocks to these same panels.
        initData();
    }

    private JsonArray jaTimes;
    /**
     * Posts the account, device, channel and week range, then draws each returned reservation into
     * its day column.
     */
    private  void initData()
    {
        showProgressDialog();
        CoreRequestParams params = new CoreRequestParams();
        params.put("acctid", "" + UserManager.getAcctid());
        params.put("mac", channelBean.getDeviceMac());
        params.put("channelNum", "" + channelBean.getChannelNumber());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curWeekStartTime);
        // Moves the week start to midnight; milliseconds are not cleared, so they carry over from
        // curWeekStartTime.
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        long startTime = calendar.getTimeInMillis();
        params.put("startTime", "" + startTime);
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week; this still fits in an int before
        // being added to the long.
        params.put("endTime", "" + (startTime + ( 7*24*60*60*1000)));
        HttpKit.post(params, RuicherConfig.zrHost + "/screen/appReserve",

                new CoreBaseListener() {

                    @Override
                    public void onComplete(String context) {
                        closeProgressAllDialog();
                        try {
                            RJ rs = GsonKit.parse(context, RJ.class);
                            if (rs.isOk()) {
                                JsonArray ja = GsonKit.parse(GsonKit.toJson(rs.getData()), JsonArray.class);
                                jaTimes = ja;
                                // Blocks of an earlier load go first; grid cells carry tag0 and stay.
                                for (RelativeLayout layout : layoutList) {
                                    for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                                        if (layout.getChildAt(i).getTag(R.id.tag0) == null)
                                            layout.removeViewAt(i);
                                    }
                                }
                                Calendar calendarFirstDay = Calendar.getInstance();
                                calendarFirstDay.setTimeInMillis(curWeekStartTime);
                                for(JsonElement je : ja)
                                {
                                    JsonObject jd = je.getAsJsonObject();
                                    // Start and end times are in seconds: the start is multiplied
                                    // by 1000 for the calendar, and the duration is divided by
                                    // 3600 to get hours.
                                    long timeStart = jd.get("startTime").getAsLong();
                                    long timeEnd = jd.get("endTime").getAsLong();
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(timeStart * 1000);
                                    // Column index counted in days from the week start; a value
                                    // outside 0 to 6 matches no case below, so that reservation is
                                    // not drawn.
                                    int day = StringUtil.differentDays(calendarFirstDay.getTimeInMillis(),c.getTimeInMillis()); // 星期几
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);
                                    // Block height is the duration in hours times the row height,
                                    // e.g. 5400 s → 1.5 × 120 = 180 px.
                                    float height2 = (timeEnd - timeStart) / 3600f; // 预约时间高度
                                    height2 *= height;
                                    // Top offset is the minutes after startHour, divided by 60 and
                                    // multiplied by the row height: 9:30 with startHour 6 gives
                                    // (570 − 360) / 60 = 3.5 rows, so 420 px. A start before
                                    // startHour gives a negative margin.
                                    float allHeight = hour*60 + minute; // 前置高度
                                    float allHeight2 = startHour*60;
                                    allHeight = (allHeight - allHeight2)/60f;
                                    allHeight = allHeight * height;
                                    TextView view = (TextView)
                                            layoutInflater.inflate(R.layout.frag_chart_bespeak_item_view, null);
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, (int)height2);
                                    layoutParams.setMargins(0, (int)allHeight, 0, 0);
                                    view.setLayoutParams(layoutParams);
                                    String nickName = jd.get("NickName").getAsString();
                                    view.setText(nickName);
                                    // State 6 blocks are greyed and get no click listener; all
                                    // other blocks get a toast on click and a color based on type.
                                    if(jd.get("state").getAsInt() == 6) // 已过期
                                    {
                                        view.setBackgroundColor(getResources().getColor(R.color.gray_text));
                                        view.getBackground().setAlpha(50);
                                    }else
                                    {
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LsToast.show("已经存在预约了，不能再选择该时间段了！");
                                            }
                                        });
                                        if(jd.get("type").getAsInt() == 1) {
                                            view.setBackgroundColor(getResources().getColor(R.color.mainColor));
                                        }
                                        else{
                                            view.setBackgroundColor(getResources().getColor(R.color.ruicher));
                                        }
                                        view.getBackground().setAlpha(100);
                                    }
                                    // Blocks are added after the cells, so in the RelativeLayout
                                    // they draw over the cells they cover.
                                    switch (day)
                                    {
                                        case 0:
                                            layoutPanel1.addView(view);
                                            break;
                                        case 1:
                                            layoutPanel2.addView(view);
                                            break;
                                        case 2:
                                            layoutPanel3.addView(view);
                                            break;
                                        case 3:
                                            layoutPanel4.addView(view);
                                            break;
                                        case 4:
                                            layoutPanel5.addView(view);
                                            break;
                                        case 5:
                                            layoutPanel6.addView(view);
                                            break;
                                        case 6:
                                            layoutPanel7.addView(view);
                                            break;
                                    }
                                }
                            } else {
                                LsToast.show(rs.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String err) {
                        closeProgressAllDialog();
                        LsToast.show(err);
                    }

                });
    }

    /**
     * Dispatches title-bar, week-navigation, grid-cell and popup clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left: {
                onBack();
            }
            break;
            case R.id.app_title: {
                FragBeaspeakSetting fragBeaspeakSetting = new FragBeaspeakSetting();
                fragBeaspeakSetting.setChannelBean(channelBean,controlModel);
                showFrag(fragBeaspeakSetting);
            }
            break;
            case R.id.app_right: {
                popuwindowCustomKey.showPopupWindow(v);
            }
            break;
            case R.id.last_week_btn:{
                // Steps back exactly 604,800,000 ms and rebuilds the grid, which in turn reloads
                // reservations.
                curWeekStartTime -= (7*24*60*60*1000);
                initView();
            }
            break;
            case R.id.last_week_text:{
                curWeekStartTime = StringUtil.getBeginDayOfWeek();
                initView();
            }
            break;
            case R.id.next_week_btn:{
                curWeekStartTime += (7*24*60*60*1000);
                initView();
            }
            break;
            // Only views that carry tag0, meaning grid cells, toggle; the background switches
            // between the normal drawable and the pressed color.
            case R.id.frag_chart_bespeak_left_text:{
                if(v.getTag(R.id.tag0) != null)
                {
                    if(((boolean)v.getTag(R.id.tag0))){
                        // 已选中时取消选中
                        v.setTag(R.id.tag0,false);
                        v.setBackgroundResource(R.drawable.bg_frag_chart_text);
                    }else{
                        // 当前选中
                        v.setTag(R.id.tag0,true);
                        v.setBackgroundColor(getResources().getColor(R.color.btn_confirm_pressed));
                    }
                }
            }
            break;
            case R.id.popu_custom_key_set_layout:{
                FragBeaspeakSetting fragBeaspeakSetting = new FragBeaspeakSetting();
                fragBeaspeakSetting.setChannelBean(channelBean,controlModel);
                showFrag(fragBeaspeakSetting);
            }
            break;
            // Submits all currently selected cells.
            case R.id.popu_custom_key_done_layout:{
                addNew();
            }
            break;
        }
    }

    /**
     * Walks every grid cell, stamps its start time into tag3, indexes it in viewMap, and sends one
     * add request for each selected cell.
     */
    private void addNew()
    {
        viewMap.clear();
        count = 0;
        List<Long> listStart = new ArrayList<>();
        List<Long> listEnd = new ArrayList<>();
        int interval = 60;
        for(RelativeLayout layout : layoutList)
        {
            for(int i=0;i<layout.getChildCount();i++){
                if(layout.getChildAt(i).getTag(R.id.tag0) != null){
                    int key1 = (int) layout.getChildAt(i).getTag(R.id.tag1);
                    int key2 = (int) layout.getChildAt(i).getTag(R.id.tag2);
                    // Start time is week start + day × 86,400,000 + hour × 3,600,000 ms; for day
                    // 2, hour 9 that is start + 172,800,000 + 32,400,000. Each product stays
                    // within int range for days 0 to 6 and hours up to 23.
                    long curTime = curWeekStartTime + (key1 * 24*60*60*1000) + (key2 * interval * 60 * 1000);
                    layout.getChildAt(i).setTag(R.id.tag3,curTime);
                    // Every booking covers exactly one hour, matching one row.
                    long lastTime = curTime + 3600000;
                    if((boolean)layout.getChildAt(i).getTag(R.id.tag0)) {
                        listStart.add(curTime);
                        listEnd.add(lastTime);
                    }
                    // The key is the formatted start time, so readMsg can find the cell from the
                    // start time in a reply.
                    viewMap.put(StringUtil.getDateStr2Second(curTime),layout.getChildAt(i));
                }
            }
        }
        if(listStart.size() > 0) {
            showProgressDialog();
            for(int i=0;i<listStart.size();i++) {
                String mac = channelBean.getDeviceMac();
                int channelNum = channelBean.getChannelNumber();
                // The request takes times in seconds, cast to int.
                int startTime = (int) (listStart.get(i) / 1000);
                int endTime = (int) (listEnd.get(i) / 1000);
                String info = "";
                long reserveId = 0;
                LogUtils.e(TAG, "提交的开始时间：startTime = " + StringUtil.getDateStr2Second(startTime));
                LogUtils.e(TAG, "提交的结束时间：endTime = " + StringUtil.getDateStr2Second(endTime));
                // Sends an empty info string and a reserveId of 0 for every new booking.
                BespeakController.addBespeakRequest(mac, channelNum, startTime, endTime, info, reserveId, null);
            }
        }else{
            // Shown when no cell has tag0 set to true.
            LsToast.show("请选择日期");
        }
    }

    /**
     * Handles the reply to an add request: it closes the dialog, counts successes and marks the
     * matching cell as booked.
     */
    @Override
    public void readMsg(Object msg) {
        try {
            closeProgressAllDialog();
            BespeakController.addBespeakResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object response) {
                    // Each success cancels any pending reload and schedules a new one, so a burst
                    // of replies gives a single reload 3 s after the last. The reload is immediate
                    // only when count reaches viewMap.size().
                    if (mHandler.hasMessages(0))
                        mHandler.removeMessages(0);
                    count++;
                    if(count == viewMap.size()){
                        mHandler.sendEmptyMessageDelayed(0, 0);
                        count = 0;
                    }else{
                        mHandler.sendEmptyMessageDelayed(0, 3000);
                    }
                    PBMessage.ReserveRequestCS responseS = (PBMessage.ReserveRequestCS) response;
                    responseS.getStartTime();
                    LogUtils.e(TAG,"返回：startTime = "+StringUtil.getDateStr2Second(responseS.getStartTime()));
                    String key = StringUtil.getDateStr2Second(responseS.getStartTime());
                    // On a match the cell is deselected and painted mainColor, the same color
                    // initData uses for reservations of type 1.
                    if(viewMap.containsKey(key))
                    {
                        viewMap.get(key).setTag(R.id.tag0,false);
                        viewMap.get(key).setBackgroundColor(getResources().getColor(R.color.mainColor));
                    }
                }

                @Override
                public void onError(Object error) {
                    // An error reply only shows a toast; it leaves count and the pending reload
                    // unchanged.
                    LsToast.show("提交出错：" + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending reload, so initData does not run after the view is gone.
        mHandler.removeMessages(0);
        super.onDestroyView();
    }

    /**
     * Must be called before the fragment is shown; both values are stored without checks.
     */
    public void setChannelBean(ChannelBean channelBean, ControlModel controlModel) {
        this.channelBean = channelBean;
        this.controlModel = controlModel;
    }


}

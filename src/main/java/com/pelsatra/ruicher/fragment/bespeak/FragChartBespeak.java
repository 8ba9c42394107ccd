/*
 * Shows a week grid of reservations for one device channel: seven day columns, one row per hour
 * from startHour to stopHour, a header with each day's date, and existing reservations drawn as
 * coloured blocks over the empty cells. readConfig loads the row height and hour range, initView
 * rebuilds the headers and cells for the week at curWeekStartTime, and initData posts a request
 * for that week and places the returned reservations. Tapping cells picks a time span; checkTime
 * rejects spans that overlap a reservation, and calcTime recomputes and highlights the span. The
 * popup's done item passes the span, widened by the configured advance and delay, to
 * FragAddBespeak. setChannelBean must run before the view is created, because onCoreViewCreated
 * reads channelBean.
 */
package com.pelsatra.ruicher.fragment.bespeak;

import Common.PBMessage;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class FragChartBespeak extends BaseFragment {

	/**
	 * Set through setChannelBean; supplies the MAC, channel number and reservation config, and is
	 * handed on with controlModel to the settings and add fragments.
	 */
	private ChannelBean channelBean;
	private ControlModel controlModel;
	private LayoutInflater layoutInflater;

	@InjectView(R.id.frag_chart_bespeak_top1)
	private TextView textViewTop1;
	@InjectView(R.id.frag_chart_bespeak_top2)
	private TextView textViewTop2;
	@InjectView(R.id.frag_chart_bespeak_top3)
	private TextView textViewTop3;
	@InjectView(R.id.frag_chart_bespeak_top4)
	private TextView textViewTop4;
	@InjectView(R.id.frag_chart_bespeak_top5)
	private TextView textViewTop5;
	@InjectView(R.id.frag_chart_bespeak_top6)
	private TextView textViewTop6;
	@InjectView(R.id.frag_chart_bespeak_top7)
	private TextView textViewTop7;

	@InjectView(R.id.frag_chart_bespeak_left_panel)
	private RelativeLayout leftPanel;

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

	private PopuwindowCustomKey popuwindowCustomKey;
	/**
	 * Row height in pixels. Every cell, hour label and reservation block is positioned and sized
	 * as a multiple of it.
	 */
	private int height = 0;
	/**
	 * First and last hour rows shown. Both are inclusive, so the defaults 6 and 22 give 17 rows.
	 */
	private int startHour = 6;
	private int stopHour = 22;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.frag_chart_bespeak, null);
		return view;
	}

	private List<PBMessage.Reservation> listHas = new ArrayList<PBMessage.Reservation>();
	private List<PBMessage.Reservation> listNot = new ArrayList<PBMessage.Reservation>();
	private long curWeekStartTime = 0;// 标志一周周一开始的时间
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle("总览");
		view.findViewById(R.id.app_title).setOnClickListener(this);
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "",
				getResources().getDrawable(R.mipmap.app_right_more));

		// The order is the day index: entry 0 is the first day of the week. calcTime and checkTime
		// walk this list to find every cell.
		layoutList = new ArrayList<RelativeLayout>();
		layoutList.add(layoutPanel1);
		layoutList.add(layoutPanel2);
		layoutList.add(layoutPanel3);
		layoutList.add(layoutPanel4);
		layoutList.add(layoutPanel5);
		layoutList.add(layoutPanel6);
		layoutList.add(layoutPanel7);
		
		// Must run before initView, which lays out the grid from height, startHour and stopHour.
		readConfig();
		initView();
		BespeakController.listBespeakRequest(channelBean.getDeviceMac(),
				channelBean.getChannelNumber());
		// The listener forwards popup item taps to this fragment's onClick, so the set and done
		// items are handled in the same switch as the title bar.
		popuwindowCustomKey = new PopuwindowCustomKey(mContext, false, false,
				false, true, false, true);
		popuwindowCustomKey
				.setListener(new PopuwindowCustomKey.PopuwindownListener() {

					@Override
					public void onClick(View v) {
						FragChartBespeak.this.onClick(v);
					}
				});
	}

	@InjectView(R.id.last_week_btn)
	private Button lastWeekBtn;
	@InjectView(R.id.last_week_text)
	private TextView textWeekView;
	@InjectView(R.id.next_week_btn)
	private Button nextWeekBtn;

	/**
	 * 读取配置信息
	 */
	private void readConfig() {
		// Default of 40dp, kept when no config string is stored.
		height = LsViewUtil.dip2px(mContext, 40);

		try {
			String data = PreferenceUtil.getString(channelBean
					.getReserveConfigKey());
			// When nothing is stored, height stays at 40dp and the hour range keeps its current
			// values.
			if (StringUtil.isEmpty(data) || StringUtil.isEmpty(data))
				return;
			// Only fields 2 to 4 of the comma-separated string are read. For example, a value of 4
			// in field 2 gives rows of 40dp, and 8 and 20 in fields 3 and 4 show hours 8 through
			// 20. A parse failure partway leaves any fields already assigned.
			String[] set = data.split(",");
			height = LsViewUtil.dip2px(mContext, 10 * Integer.parseInt(set[2]));
			startHour = Integer.parseInt(set[3]);
			stopHour = Integer.parseInt(set[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshView() {
		super.refreshView();
		readConfig();
		initView();

	}

	/**
	 * Rebuilds the whole grid for curWeekStartTime, then requests that week's reservations. Each
	 * call resets the selection, because the old cells are discarded.
	 */
	private void initView() {
		// 清空已选中的View
		viewList.clear();
		startTime = 0;
		endTime = 0;

		// The first build falls on the current week. After that, the week buttons in onClick move
		// this value by whole weeks.
		if (curWeekStartTime == 0) {
			curWeekStartTime = StringUtil.getBeginDayOfWeek();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curWeekStartTime);
		String startWeekStr = StringUtil.getDateStr2Day2(curWeekStartTime);
		String stopWeekStr = StringUtil.getDateStr2Day2(StringUtil
				.getEndDayOfWeek(curWeekStartTime));
		LogUtils.e(TAG, "开始时间：" + startWeekStr);
		LogUtils.e(TAG, "结束时间：" + stopWeekStr);
		String strWeek = "";
		strWeek += calendar.get(Calendar.YEAR);
		strWeek += "\n";
		strWeek += startWeekStr;
		strWeek += "~";
		strWeek += stopWeekStr;
		textWeekView.setText(strWeek);

		// The first column uses the week start itself; each later column moves the calendar
		// forward one day before it is labelled.
		for (int i = 0; i < 7; i++) {
			if (i != 0) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			String str = "";
			str += StringUtil.getDateStr2Day2(calendar.getTimeInMillis());
			str += "\n";
			str += StringUtil.getDateStr4Week(calendar);
			switch (i) {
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

			default:
				break;
			}
		}

		// Reservation blocks from the previous week are removed here as well, since they are
		// children of the same panels.
		leftPanel.removeAllViews();
		layoutPanel1.removeAllViews();
		layoutPanel2.removeAllViews();
		layoutPanel3.removeAllViews();
		layoutPanel4.removeAllViews();
		layoutPanel5.removeAllViews();
		layoutPanel6.removeAllViews();
		layoutPanel7.removeAllViews();
		// Each hour adds one label to leftPanel and one cell to each day panel. All of them share
		// the top margin height * (hour - startHour); with startHour 6 and height 40px, hour 9
		// sits at 120px.
		for (int i = startHour; i <= stopHour; i++) {
			TextView view = (TextView) layoutInflater.inflate(
					R.layout.frag_chart_bespeak_left_text, null);
			view.setHeight(height);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			int marginTop = height * (i - startHour);
			layoutParams.setMargins(0, marginTop, 0, 0);
			view.setLayoutParams(layoutParams);
			if (i < 10) {
				view.setText("0" + i + ":00");
			} else {
				view.setText(i + ":00");
			}
			leftPanel.addView(view);
			for (int j = 0; j < 7; j++) {
				TextView view2 = (TextView) layoutInflater.inflate(
						R.layout.frag_chart_bespeak_left_text, null);

				view2.setHeight(height);

				// 设置是否点击过为阴性
				view2.setTag(R.id.tag0, false);
				// tag1 is the day column and tag2 the absolute hour, which calcTime and checkTime
				// turn into a timestamp. A non-null tag0 is what marks a view as a selectable
				// cell; hour labels and reservation blocks have none, so every tag loop skips
				// them.
				view2.setTag(R.id.tag1, j);
				view2.setTag(R.id.tag2, i);

				view2.setText("");
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, height);
				layoutParams2.setMargins(0, height * (i - startHour), 0, 0);
				view2.setLayoutParams(layoutParams2);
				switch (j) {
				case 0:
					layoutPanel1.addView(view2);
					break;
				case 1:
					layoutPanel2.addView(view2);
					break;
				case 2:
					layoutPanel3.addView(view2);
					break;
				case 3:
					layoutPanel4.addView(view2);
					break;
				case 4:
					layoutPanel5.addView(view2);
					break;
				case 5:
					layoutPanel6.addView(view2);
					break;
				case 6:
					layoutPanel7.addView(view2);
					break;
				default:
					break;
				}
			}
		}

		initData();

	}

	/**
	 * Last reservation list received. checkTime tests new spans against it, and while it is null
	 * no conflict is reported.
	 */
	private JsonArray jaTimes;

	/**
	 * Requests the reservations for the displayed week and overlays them on the day panels. Blocks
	 * are added after the cells, so they draw on top of them.
	 */
	private void initData() {
		showProgressDialog();
		CoreRequestParams coreRequestParams = new CoreRequestParams();
		coreRequestParams.put("acctid", UserManager.getAcctid() + "");
		coreRequestParams.put("mac", channelBean.getDeviceMac());
		coreRequestParams
				.put("channelNum", channelBean.getChannelNumber() + "");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curWeekStartTime);
		// 从开始日期零点开始
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// The week start is cut to midnight here, and the query covers seven days of milliseconds
		// (604,800,000) after it.
		long startTime = calendar.getTimeInMillis();
		coreRequestParams.put("startTime", startTime + "");
		coreRequestParams.put("endTime", (startTime + 7 * 24 * 60 * 60 * 1000)
				+ "");
		HttpKit.post(coreRequestParams, RuicherConfig.zrHost
				+ "/screen/appReserve", new CoreBaseListener() {

			@Override
			public void onComplete(String context) {
				closeProgressAllDialog();
				try {
					RJ rs = GsonKit.parse(context, RJ.class);
					if (rs.isOk()) {
						// The data field is re-serialised and parsed again to get a JsonArray,
						// whatever object type the wrapper holds it as.
						JsonArray ja = GsonKit.parse(GsonKit.toJson(rs.getData()), JsonArray.class);
						jaTimes = ja;
						Calendar calendarFirstDay = Calendar.getInstance();
						calendarFirstDay.setTimeInMillis(curWeekStartTime);
						for (JsonElement je : ja) {
							JsonObject jd = je.getAsJsonObject();
							long timeStart = jd.get("startTime").getAsLong();
							long timeEnd = jd.get("endTime").getAsLong();
							Calendar calendar = Calendar.getInstance();
							// Reservation times arrive in seconds, so they are scaled to
							// milliseconds for the Calendar.
							calendar.setTimeInMillis(timeStart * 1000);
							// calendarFirstDay与放进去的日期差异值
							int what = StringUtil.differentDays(
									calendarFirstDay.getTimeInMillis(),
									calendar.getTimeInMillis());

							int hour = calendar.get(Calendar.HOUR_OF_DAY);
							int minute = calendar.get(Calendar.MINUTE);

							// Duration in hours times row height. With rows of 80px, a 5400s
							// reservation is 120px tall.
							float calcHeight = (float) (timeEnd - timeStart)
									/ 3600 * height;
							int startMinute = hour * 60 + minute;
							int tStartMinute = startHour * 60;

							// Offset from the first row in minutes, scaled to pixels. With
							// startHour 6 and rows of 80px, a 9:30 start gives (570 - 360) / 60 *
							// 80 = 280px.
							float calcStart = (float) (startMinute - tStartMinute)
									/ 60 * height;

							TextView view = (TextView) layoutInflater.inflate(
									R.layout.frag_chart_bespeak_item_view, null);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, (int) calcHeight);
							layoutParams2.setMargins(0, (int) calcStart, 0, 0);
							view.setLayoutParams(layoutParams2);

							String msg = jd.get("NickName").getAsString();
							view.setText(msg);

							// State 6 entries are drawn faint grey with no click handler, and
							// checkTime ignores them. Other entries toast on tap and are coloured
							// by type.
							if(jd.get("state").getAsInt() == 6){
								view.setBackgroundColor(getResources().getColor(R.color.gray_text));
								view.getBackground().setAlpha(50);
							}else{
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										LsToast.show("已经存在预约了，不能再选择该时间段了！");
										
									}
								});
								
								if(jd.get("type").getAsInt() == 1){
									view.setBackgroundColor(getResources().getColor(R.color.mainColor));
								}else{
									view.setBackgroundColor(getResources().getColor(R.color.ruicher));
								}
								view.getBackground().setAlpha(100);
							}

							// The day difference picks the column. Reservations outside 0 to 6
							// fall to default and are not drawn.
							switch (what) {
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
							default:
								break;
							}
						}
					} else {
						// A failed status only shows the server message, and jaTimes keeps the
						// previous week's list.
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

	@Override
	public void onClick(View v) {
		// Handles title bar buttons, week navigation, grid cell taps and popup items.
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_title:
			FragBeaspeakSetting fragBeaspeakSetting = new FragBeaspeakSetting();
			fragBeaspeakSetting.setChannelBean(channelBean, controlModel);
			showFrag(fragBeaspeakSetting);
			break;
		case R.id.app_right:
			popuwindowCustomKey.showPopupWindow(v);
			break;
		case R.id.last_week_btn:
			// Moves one week in milliseconds (604,800,000, which fits in an int) and rebuilds.
			// This also drops the current selection.
			curWeekStartTime -= 24 * 60 * 60 * 1000 * 7;
			initView();
			break;
		case R.id.last_week_text:
			// Tapping the week label returns to the current week.
			curWeekStartTime = StringUtil.getBeginDayOfWeek();
			initView();
			break;
		case R.id.next_week_btn:
			curWeekStartTime += 24 * 60 * 60 * 1000 * 7;
			initView();
			break;
		case R.id.frag_chart_bespeak_left_text:
			// Views without tag0 are not grid cells and are ignored.
			if (v.getTag(R.id.tag0) != null) {
				boolean isCk = (Boolean) v.getTag(R.id.tag0);
				if (isCk) {
					v.setTag(R.id.tag0, false);
					v.setBackgroundResource(R.drawable.bg_frag_chart_text);
					// Deselecting needs no conflict check; calcTime below shrinks the span to the
					// cells still selected.
					viewList.remove(v);
				} else {

					// With two cells already selected, this tap starts a new range, so the two
					// old picks are cleared before the check runs.
					if (viewList.size() >= 2) {

						for (View tmpv : viewList) {
							tmpv.setTag(R.id.tag0, false);
							tmpv.setBackgroundResource(R.drawable.bg_frag_chart_text);
						}

						viewList.clear();
					}

					// checkTime counts this cell as selected while it computes the span, so a
					// conflict leaves the cell unselected.
					if (checkTime(v)) {
						LsToast.show("预约结束时间冲突，请重新选择！");
					} else {
						v.setTag(R.id.tag0, true);
						v.setBackgroundColor(getResources().getColor(
								R.color.btn_confirm_pressed));
						viewList.add(v);
					}

				}
				// Runs after every toggle, including a rejected one, so the startTime and endTime
				// fields and the highlight always match the selected cells.
				calcTime(v);

			}

			break;
		case R.id.popu_custom_key_set_layout:
			FragBeaspeakSetting fragBeaspeakSetting2 = new FragBeaspeakSetting();
			fragBeaspeakSetting2.setChannelBean(channelBean, controlModel);
			showFrag(fragBeaspeakSetting2);
			break;
		case R.id.popu_custom_key_done_layout:
			addNew();

			break;
		default:
			break;
		}
	}

	/**
	 * 添加新预约
	 */
	private void addNew() {
		// startTime is 0 until calcTime finds a selected cell, so it doubles as the "has
		// selection" test.
		if (startTime > 0) {

			PBMessage.ReserveConfigInf inf = channelBean.initReserveConfig();
			int pre = inf.getAdvance();
			int last = inf.getDelay();
			// Advance and delay are minutes. A 9:00 to 11:00 span with advance 15 and delay 10
			// becomes 8:45 to 11:10.
			long bookStart = startTime - pre * 60 * 1000;
			long bookEnd = endTime + last * 60 * 1000;

			FragAddBespeak fragAddBespeak = new FragAddBespeak();
			fragAddBespeak.setChannelBean(channelBean, controlModel);
			fragAddBespeak.setWhatTime(bookStart, bookEnd);
			showFrag(fragAddBespeak);
		} else {
			LsToast.show("请先选择时间段");
		}
	}

	/**
	 * Selected span in milliseconds, written by calcTime and read by addNew. The span ends one
	 * hour after the latest selected cell.
	 */
	long startTime = 0;
	long endTime = 0;

	// 收集view
	private List<View> viewList = new ArrayList<View>();

	/**
	 * Filled in onCoreViewCreated with the seven day panels in order.
	 */
	private List<RelativeLayout> layoutList = new ArrayList<RelativeLayout>();

	/**
	 * Finds the span from the earliest selected cell to one hour after the latest one, then
	 * colours every cell inside it. Selecting Monday 20:00 and Tuesday 8:00 with rows 6 to 22
	 * highlights Monday 20 to 22 and Tuesday 6 to 8.
	 */
	private void calcTime(View v) {

		int interval = 60;

		startTime = 0;
		endTime = 0;
		for (RelativeLayout layout : layoutList) {

			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i).getTag(R.id.tag0) != null) {
					int key1 = (Integer) layout.getChildAt(i).getTag(R.id.tag1);
					int key2 = (Integer) layout.getChildAt(i).getTag(R.id.tag2);

					// Day index times a day plus hour times an hour. Day 2 at hour 9 is the week
					// start plus 2 days and 9 hours.
					long curTime = curWeekStartTime + key1 * 24 * 60 * 60
							* 1000 + key2 * interval * 60 * 1000;
					// 标注每个view的真实的时间
					layout.getChildAt(i).setTag(R.id.tag3, curTime);
					long lastTime = curTime + interval * 60 * 1000;
					if ((Boolean) layout.getChildAt(i).getTag(R.id.tag0)) {
						if (startTime == 0 || curTime < startTime) {
							// 当前时间早于开始时间，就赋给开始时间
							startTime = curTime;
						}

						if (endTime == 0 || lastTime > endTime) {
							// 只要当前时间 大于 结束时间 ，就赋给结束时间
							endTime = lastTime;
						}

					}
				}
			}
		}
		// 开始时间和结束时间
		LogUtils.e(TAG,
				"开始时间：" + StringUtil.getDateStr2Second(startTime) + " 结束时间："
						+ StringUtil.getDateStr2Second(endTime));
		// 刷新格子的选中状态
		for (RelativeLayout layout : layoutList) {
			// The first loop must run first, because it stamps tag3 on every cell read here. With
			// nothing selected, both bounds are 0, no cell falls inside, and every cell gets its
			// default background.
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i).getTag(R.id.tag0) != null) {
					long time = (Long) layout.getChildAt(i).getTag(R.id.tag3);
					// The span is half-open, so the cell starting at endTime is not highlighted.
					if (startTime <= time && time < endTime) {
						layout.getChildAt(i).setBackgroundColor(
								getResources().getColor(
										R.color.btn_confirm_pressed));
					} else {
						layout.getChildAt(i).setBackgroundResource(
								R.drawable.bg_frag_chart_text);
					}
				}

			}
		}

	}

	/**
	 * Returns true when adding this cell to the current selection would give a span that overlaps
	 * a reservation in jaTimes. The cell's selected flag is set only during the calculation.
	 */
	private boolean checkTime(View v) {

		// The span is computed as if this cell were already selected, so it covers the new cell
		// and all selected ones.
		v.setTag(R.id.tag0, true);

		int interval = 60;

		long startTime = 0;
		long endTime = 0;
		for (RelativeLayout layout : layoutList) {

			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i).getTag(R.id.tag0) != null) {
					int key1 = (Integer) layout.getChildAt(i).getTag(R.id.tag1);
					int key2 = (Integer) layout.getChildAt(i).getTag(R.id.tag2);

					long curTime = curWeekStartTime + key1 * 24 * 60 * 60
							* 1000 + key2 * interval * 60 * 1000;
					// 标注每个view的真实的时间
					layout.getChildAt(i).setTag(R.id.tag3, curTime);
					long lastTime = curTime + interval * 60 * 1000;
					if ((Boolean) layout.getChildAt(i).getTag(R.id.tag0)) {
						if (startTime == 0 || curTime < startTime) {
							// 当前时间早于开始时间，就赋给开始时间
							startTime = curTime;
						}

						if (endTime == 0 || lastTime > endTime) {
							// 只要当前时间 大于 结束时间 ，就赋给结束时间
							endTime = lastTime;
						}

					}
				}
			}
		}

		// The flag is restored to false, its value before the call, because onClick only calls
		// this for an unselected cell.
		v.setTag(R.id.tag0, false);

		// The span is converted to seconds so it compares with the server's reservation times.
		startTime = startTime / 1000;
		endTime = endTime / 1000;
		// 判断是否存在冲突
		if (jaTimes == null)
			return false;

		for (JsonElement je : jaTimes) {
			JsonObject jd = je.getAsJsonObject();

			if(jd.get("state").getAsInt() == 6){
				continue;
			}
			
			// With a 9:00 to 11:00 span, a reservation from 10:30 to 12:00 conflicts. One from
			// 11:00 to 12:00 does not, because spans that only touch are allowed.
			long ts = jd.get("startTime").getAsLong();
			long te = jd.get("endTime").getAsLong();
			// A reservation that starts before the span's end and ends after its start counts
			// as a conflict. Reservations with state 6 were skipped above.
			if (te > startTime) {
				if (ts < endTime) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Must be called before the fragment's view is created; onCoreViewCreated, readConfig and
	 * initData all read channelBean.
	 */
	public void setChannelBean(ChannelBean channelBean, ControlModel controlModel) {
		this.channelBean = channelBean;
		this.controlModel = controlModel;
	}

}

/*
 * Screen for creating or editing a timed plan for one target: an infrared control, a channel or a
 * touch switch, whichever the caller set before the view is built. The caller passes the target
 * through the setters, plus an existing PlanBean when editing. onCoreViewCreated then either
 * builds a new plan with a generated name and all seven days set, or reloads the stored plan and
 * fills the labels from it. Click handlers open picker dialogs, created on first use, whose
 * confirm callbacks write straight into planBean and arcStateBean. save() validates the plan,
 * copies the target ids onto it and sends it through TabControlController, and readMsg() handles
 * the reply.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.Dialog_TwoPickerView;
import com.pelsatra.ruicher.dialog.PickerViewDialog;
import com.pelsatra.ruicher.dialog.RcChangeNameDialog;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 添加定时器
 * 
 */
public class FragAddTime extends BaseFragment {

	@InjectView(R.id.frag_add_time_name_text)
	private RcTextView nameText;

	@InjectView(R.id.frag_add_time_action_text)
	private RcTextView actionText;

	@InjectView(R.id.frag_add_time_action_model)
	private RelativeLayout layoutModel;

	@InjectView(R.id.frag_add_time_action_airvolume)
	private RelativeLayout layoutAirvolume;
	
	@InjectView(R.id.frag_add_time_action_temperature)
	private RelativeLayout layoutTemperature;

	@InjectView(R.id.frag_add_time_action_model_text)
	private TextView modelText;
	
	@InjectView(R.id.frag_add_time_action_airvolume_text)
	private TextView airvolumeText;
	
	@InjectView(R.id.frag_add_time_action_temperature_text)
	private TextView temperatureText;

	@InjectView(R.id.frag_add_time_start_time_text)
	private RcTextView startTimeText;

	@InjectView(R.id.frag_add_time_cycle_text)
	private RcTextView cycleText;
	
	@InjectView(R.id.frag_add_time_end_time)
	private RelativeLayout endTimePanel;
	
	@InjectView(R.id.frag_add_percent_action)
	private RelativeLayout layoutPercent;

	@InjectView(R.id.frag_add_percent_action_text)
	private TextView percentText;

	/**
	 * Created on first use in showAddAction and reused afterwards, so its item list is fixed by
	 * the target type seen on that first call.
	 */
	private RcChooseDialog chooseAction;

	private RcChooseDialog chooseCycle;
	
	private RcChangeNameDialog rcChangeNameDialog;

	private Dialog_TwoPickerView startDialog;

	private Dialog_TwoPickerView endDialog;

	/**
	 * Created together with startDialog on the first start-time click; the picker's confirm
	 * callback only changes its hour and minute fields.
	 */
	private Calendar startTime;

	/**
	 * Created together with endDialog; save() reads it only when endTimePanel carries a tag, which
	 * the end picker sets on confirm, so it is never null when read there.
	 */
	private Calendar endTime;

	private PickerViewDialog modelDialog;
	
	private PickerViewDialog airDialog;
	
	private PickerViewDialog temperDialog;
	
	private PickerViewDialog percentDialog;

	/**
	 * Labels are added in mode-code order, so the label at index i stands for mode code i + 1,
	 * both when showing a stored plan and in the model picker.
	 */
	private List<String> listModel = new ArrayList<String>();
	
	private List<String> listAir = new ArrayList<String>();
	
	private List<String> listTemper = new ArrayList<String>();

	/**
	 * Zero-padded hour labels "00" to "23"; num2 holds minutes "00" to "59". Both pickers share
	 * them and parse the picked text back with Integer.parseInt.
	 */
	private List<String> num1;

	private List<String> num2;

	/**
	 * Collects the model, wind capacity and temperature picked for a non-type-5 infrared plan;
	 * save() attaches it to planBean and rejects values below 1 when it validates them.
	 */
	private ArcStateBean arcStateBean = new ArcStateBean();

	private ChannelBean channelBean;

	private PlanBean planBean;

	private InfraredBean infraredBean;

	private TouchSwitchBean touchSwitchBean;

	/**
	 * Custom keys of the infrared control, looked up by its control id; empty when there is no
	 * infrared target. showAddAction reloads it for type-5 controls.
	 */
	List<CustomKeyBean> customKeyBeanList;

	/**
	 * True when a PlanBean was supplied before the view was built. In that case the name cannot be
	 * changed, the duplicate-name check is skipped and a start time need not be picked again.
	 */
	private boolean isUpdate = false;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the BaseFragment caller attaches the returned view.
		View view = inflater.inflate(R.layout.frag_add_time, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.tianjiadingshi));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, getString(R.string.btn_save), null);

		// The plan name is built from the target's display name followed by the dingshi string and
		// a sequence number.
		String name = "";
		// Only an infrared target has custom keys; the list is never null afterwards, so later
		// size checks need no null test.
		if (infraredBean != null) {
			Map<String, Object> mapCustomKey = new HashMap<String, Object>();
			mapCustomKey.put("cid", infraredBean.getControlId());
			customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(mapCustomKey);
		} else {
			customKeyBeanList = new ArrayList<CustomKeyBean>();
		}
		// A null planBean means a new plan. Otherwise the supplied bean is used as a key to reload
		// the stored copy.
		if (planBean == null) {
			isUpdate = false;
			planBean = new PlanBean();

			Map<String, Object> map = new HashMap<String, Object>();

			// Targets are checked in a fixed priority, infrared first, then channel, then touch
			// switch, and only the first one present filters the existing-plan query.
			if (infraredBean != null) {
				map.put("infraredId", infraredBean.getControlId());
			} else if (channelBean != null) {
				map.put("cid", channelBean.getId());
			} else if (touchSwitchBean != null) {
				map.put("switchId", touchSwitchBean.getSwitchId());
			}

			List<PlanBean> listPlan = ManagerFactory.getPlanManager().getListByParams(map);

			if (infraredBean != null) {
				name += infraredBean.getName();
			} else if (channelBean != null) {
				name += channelBean.getChannelNickName();
			} else if (touchSwitchBean != null) {
				name += touchSwitchBean.getName();
			}

			try {
				// A "count" argument from the caller sets the sequence number: with count 3 the
				// suffix is 4. Without it, the number of plans already stored for the target plus
				// one is used, or 1 when there are none.
				if (getArguments() != null && getArguments().containsKey("count")) {
					int count = getArguments().getInt("count");
					name += mContext.getString(R.string.dingshi) + (count + 1);
				} else {
					if (listPlan != null && listPlan.size() > 0) {
						name += mContext.getString(R.string.dingshi) + (listPlan.size() + 1);
					} else {
						name += mContext.getString(R.string.dingshi) + "1";
					}
				}
			} catch (Exception e) {
				// If reading the arguments throws, the same fallback based on the stored-plan
				// count is used, so a name is still produced.
				e.printStackTrace();
				if (listPlan != null && listPlan.size() > 0) {
					name += mContext.getString(R.string.dingshi) + (listPlan.size() + 1);
				} else {
					name += mContext.getString(R.string.dingshi) + "1";
				}
			}

			planBean.setPlanName(name);
			nameText.setText(name);

			// New plans repeat on every day by default, which matches the seven preselected
			// entries in the cycle dialog.
			planBean.setMonday(true);
			planBean.setThursday(true);
			planBean.setWednesday(true);
			planBean.setTuesday(true);
			planBean.setFriday(true);
			planBean.setSaturday(true);
			planBean.setSunday(true);

			// Plan type holds the chosen action code. It starts at 0 for a type-5 infrared control
			// and at 1 for every other target.
			if (infraredBean != null && infraredBean.getType() == 5) {
				planBean.setPlanType(0);
			} else {
				planBean.setPlanType(1);
			}

			// When custom keys exist, the first key is preselected and its index becomes the plan
			// type. For a type-5 control with no keys the type stays 0, and save() rejects that
			// with the qingxuandongzuo message.
			if (customKeyBeanList.size() > 0) {
				String actionStr = customKeyBeanList.get(0).getName();
				actionText.setText("" + actionStr);
				planBean.setPlanType(customKeyBeanList.get(0).getIndex());
			}
		} else {
			isUpdate = true;
			// Looks the plan up again by switch id, device MAC, channel, infrared id and name. If
			// nothing is found, the passed-in bean is kept as is.
			PlanBean pb = ManagerFactory.getPlanManager().getPlanBean(planBean.getSwitchId(), planBean.getDeviceMac(), planBean.getDeviceChannel(), planBean.getInfraredId(), planBean.getPlanName());
			if (pb != null) {
				planBean = pb;
			}

			nameText.setText(planBean.getPlanName());

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, planBean.getStartHour());
			calendar.set(Calendar.MINUTE, planBean.getStartMin());
			calendar.add(Calendar.MINUTE, planBean.getLastTime());

			String timeStr = StringUtil.getDateStr2Second(calendar.getTimeInMillis());
			timeStr = timeStr.substring(11, 16);

			if (planBean.getLastTime() == 0) {
				timeStr = mContext.getString(R.string.wujieshushijian);
			}

			// Zero-pads the stored start time by hand, so 7 and 5 show as "07:05". save() later
			// splits this text on the colon to read the time back.
			int hour = planBean.getStartHour();
			int minuts = planBean.getStartMin();
			String hourStr;
			if (hour < 10) {
				hourStr = "0" + hour;
			} else {
				hourStr = "" + hour;
			}
			String minutsStr;
			if (minuts < 10) {
				minutsStr = "0" + minuts;
			} else {
				minutsStr = "" + minuts;
			}
			startTimeText.setText(hourStr + ":" + minutsStr);

			// Day labels are concatenated in Monday-to-Sunday order without separators.
			String dsc2Str = "";
			if (planBean.isMonday()) {
				dsc2Str += mContext.getString(R.string.zhouyi);
			}

			if (planBean.isTuesday()) {
				dsc2Str += mContext.getString(R.string.zhouer);
			}

			if (planBean.isWednesday()) {
				dsc2Str += mContext.getString(R.string.zhousan);
			}
			if (planBean.isThursday()) {
				dsc2Str += mContext.getString(R.string.zhousi);
			}
			if (planBean.isFriday()) {
				dsc2Str += mContext.getString(R.string.zhouwu);
			}
			if (planBean.isSaturday()) {
				dsc2Str += mContext.getString(R.string.zhouliu);
			}
			if (planBean.isSunday()) {
				dsc2Str += mContext.getString(R.string.zhouri);
			}

			// When the joined labels are longer than 13 characters, the meitian string is shown
			// instead of the list.
			if (dsc2Str.length() > 13) {
				dsc2Str = mContext.getString(R.string.meitian);
			}
			cycleText.setText(dsc2Str);

			String dscStr = "";
			// The action label is chosen by target. For a type-5 control it is the name of the
			// custom key whose index equals the plan type. For a deviceclas-181 channel, 1 and 2
			// map to guan and kai, and any other value is shown as a percentage. For every other
			// target, 1 shows guan and anything else shows kai.
			if (infraredBean != null && infraredBean.getType() == 5) {
				for (CustomKeyBean customKeyBean : customKeyBeanList) {
					if (planBean.getPlanType() == customKeyBean.getIndex()) {
						dscStr += customKeyBean.getName();
					}
				}

			} else if (channelBean != null && channelBean.getDeviceclas()==181) {
				if (planBean.getPlanType() == 1) {
					dscStr += mContext.getString(R.string.guan);
					layoutPercent.setVisibility(View.GONE);
					endTimePanel.setVisibility(View.VISIBLE);
				} else if (planBean.getPlanType() == 2) {
					dscStr += mContext.getString(R.string.kai);
					layoutPercent.setVisibility(View.GONE);
					endTimePanel.setVisibility(View.VISIBLE);
				} else {
					// Any other plan type on this channel class is a percentage. The percent
					// picker stores 10 to 90 directly as the plan type, so it never collides with
					// codes 1 and 2. A percent plan hides the end-time row.
					dscStr += mContext.getString(R.string.kaihedu);
					percentText.setText(planBean.getPlanType()+"%");
					layoutPercent.setVisibility(View.VISIBLE);
					endTimePanel.setVisibility(View.GONE);
				}
			} else {
				dscStr += (planBean.getPlanType() == 1) ? mContext.getString(R.string.guan) : mContext.getString(R.string.kai);
			}
			actionText.setText(dscStr);

			// The mode, air-volume and temperature rows appear only for an opening action on a
			// non-type-5 infrared plan that has an infrared id.
			if (dscStr.equals(mContext.getString(R.string.kai)) && planBean.getInfraredId() > 0 && infraredBean != null && infraredBean.getType() != 5) {
				layoutModel.setVisibility(View.VISIBLE);
				layoutAirvolume.setVisibility(View.VISIBLE);
				layoutTemperature.setVisibility(View.VISIBLE);
				
				listModel.clear();
				listModel.add(mContext.getString(R.string.mode_auto));
				listModel.add(mContext.getString(R.string.mode_zhileng));
				listModel.add(mContext.getString(R.string.mode_choushi));
				listModel.add(mContext.getString(R.string.mode_songfeng));
				listModel.add(mContext.getString(R.string.mode_zhire));

				// Stored mode codes 1 to 5 select label code - 1, so mode 3 shows the third label.
				// Out-of-range codes show the first label and leave arcStateBean's model
				// unchanged.
				if (((planBean.getMode() - 1) < 0) || (planBean.getMode() > listModel.size())) {
					modelText.setText(listModel.get(0));
				} else {
					modelText.setText(listModel.get(planBean.getMode() - 1));
					arcStateBean.setModel(planBean.getMode());
				}
				
				listAir.clear();
				listAir.add(mContext.getString(R.string.mode_auto));
				listAir.add(mContext.getString(R.string.mode_difeng));
				listAir.add(mContext.getString(R.string.mode_zhongfeng));
				listAir.add(mContext.getString(R.string.mode_gaofeng));
				
				// Wind capacity uses the same rule as the mode with four labels: codes 1 to 4 are
				// valid, and 2 shows the second label.
				if (((planBean.getWindCapacity() - 1) < 0) || (planBean.getWindCapacity() > listAir.size())) {
					airvolumeText.setText(listAir.get(0));
				} else {
					airvolumeText.setText(listAir.get(planBean.getWindCapacity() - 1));
					arcStateBean.setWindCapacity(planBean.getWindCapacity());
				}
				
				// The stored temperature is copied unchecked, so save() rejects it if it is below
				// 1.
				temperatureText.setText(planBean.getTemperature() + "℃ ");
				arcStateBean.setTemperature(planBean.getTemperature());
			} else {
				layoutModel.setVisibility(View.GONE);
				layoutAirvolume.setVisibility(View.GONE);
				layoutTemperature.setVisibility(View.GONE);
			}

		}

		// The picker label lists are built last, but they are only read when a time dialog is
		// opened, which can happen only after the view exists.
		num1 = new ArrayList<String>();
		num2 = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String str = i + "";
			if (i < 10) {
				str = "0" + str;
			}

			num1.add(str);
		}
		for (int i = 0; i < 60; i++) {
			String str = i + "";
			if (i < 10) {
				str = "0" + str;
			}

			num2.add(str);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id. The title-bar left and right buttons map to back and
		// save.
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;

		case R.id.app_right:
			save();
			break;

		case R.id.frag_add_time_name:
			// The name is editable only for a new plan. The stored plan is looked up again by its
			// name, and the duplicate check in save() runs only for new plans.
			if (!isUpdate) {
				showAddName();
			}
			break;

		case R.id.frag_add_time_start_time:
			showAddStratTime();
			break;

		case R.id.frag_add_time_end_time:
			showAddEndTime();
			break;

		case R.id.frag_add_time_cycle:
			showAddCycle();
			break;

		case R.id.frag_add_time_action:
			showAddAction();
			break;
		case R.id.frag_add_percent_action:
			showPercentDialog();
			break;
		case R.id.frag_add_time_action_model:
			// The model picker is built once. Its callback maps the picked label back to codes 1
			// to 5 by string comparison, in the same order as listModel.
			if (modelDialog == null) {
				listModel.clear();
				listModel.add(mContext.getString(R.string.mode_auto));
				listModel.add(mContext.getString(R.string.mode_zhileng));
				listModel.add(mContext.getString(R.string.mode_choushi));
				listModel.add(mContext.getString(R.string.mode_songfeng));
				listModel.add(mContext.getString(R.string.mode_zhire));
				modelDialog = new PickerViewDialog(mContext, listModel);
				modelDialog.setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {

					@Override
					public void confirm(String text) {
						modelText.setText(text);
						if (text.equals(mContext.getString(R.string.mode_auto))) {
							arcStateBean.setModel(1);
						} else if (text.equals(mContext.getString(R.string.mode_zhileng))) {
							arcStateBean.setModel(2);
						} else if (text.equals(mContext.getString(R.string.mode_choushi))) {
							arcStateBean.setModel(3);
						} else if (text.equals(mContext.getString(R.string.mode_songfeng))) {
							arcStateBean.setModel(4);
						} else if (text.equals(mContext.getString(R.string.mode_zhire))) {
							arcStateBean.setModel(5);
						}
						modelDialog.cancel();
					}
				});
			}
			modelDialog.show();
			break;
		case R.id.frag_add_time_action_airvolume:
			// Maps the picked air-volume label to wind capacity 1 to 4, in the same order as
			// listAir.
			if (airDialog == null) {
				listAir.clear();
				listAir.add(mContext.getString(R.string.mode_auto));
				listAir.add(mContext.getString(R.string.mode_difeng));
				listAir.add(mContext.getString(R.string.mode_zhongfeng));
				listAir.add(mContext.getString(R.string.mode_gaofeng));
				airDialog = new PickerViewDialog(mContext, listAir);
				airDialog.setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {

					@Override
					public void confirm(String text) {
						airvolumeText.setText(text);
						if (text.equals(mContext.getString(R.string.mode_auto))) {
							arcStateBean.setWindCapacity(1);;
						} else if (text.equals(mContext.getString(R.string.mode_difeng))) {
							arcStateBean.setWindCapacity(2);
						} else if (text.equals(mContext.getString(R.string.mode_zhongfeng))) {
							arcStateBean.setWindCapacity(3);
						} else if (text.equals(mContext.getString(R.string.mode_gaofeng))) {
							arcStateBean.setWindCapacity(4);
						}
						airDialog.cancel();
					}
				});
			}
			airDialog.show();
			break;
		case R.id.frag_add_time_action_temperature:
			if (temperDialog == null) {
				listTemper.clear();
				// Offers 19 to 30 degrees, twelve entries. The callback strips the ℃ sign before
				// parsing, so "24℃" stores 24.
				for(int i=19;i<31;i++){
					listTemper.add(i+"℃");
				}
				
				temperDialog = new PickerViewDialog(mContext, listTemper);
				temperDialog.setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {

					@Override
					public void confirm(String text) {
						temperatureText.setText(text);
						arcStateBean.setTemperature(Integer.parseInt(text.replace("℃", "")));
						temperDialog.cancel();
					}
				});
			}
			temperDialog.show();
			break;
		}
	}

	/**
	 * Curtain opening percentage picker with nine entries, 10% to 90%. The confirmed value
	 * replaces the plan type directly, so "40%" stores 40.
	 */
	private void showPercentDialog() {
		if (percentDialog == null) {
			List<String> list = new ArrayList<String>();
			for(int i=1;i<10;i++){
				list.add((i*10)+"%");
			}
			percentDialog = new PickerViewDialog(mContext, list);
			percentDialog.setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {

				@Override
				public void confirm(String text) {
					percentText.setText(text);
					int num = Integer.parseInt(text.replace("%", ""));
					planBean.setPlanType(num);
					percentDialog.cancel();
				}
			});
		}
		percentDialog.show();
	}

	private void save() {
		// The name must be non-empty. For a new plan it must also be unique for the target,
		// matched by control id, by device MAC and channel number, or by switch id, with zero or
		// null passed for the unused keys.
		if (StringUtil.isEmpty(planBean.getPlanName())) {
			LsToast.show(mContext.getString(R.string.qingshurudingshimingcheng));
			return;
		} else {
			if (infraredBean != null) {
				if (!isUpdate) {
					boolean isDuplicateName = ManagerFactory.getPlanManager().isDuplicateName(0, null, 0, infraredBean.getControlId(), planBean.getPlanName());
					if (isDuplicateName) {
						LsToast.show(mContext.getString(R.string.dingshimingchengchongfu));
						return;
					}
				}
			} else if (channelBean != null) {
				if (!isUpdate) {
					boolean isDuplicateName = ManagerFactory.getPlanManager().isDuplicateName(0, channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0, planBean.getPlanName());
					if (isDuplicateName) {
						LsToast.show(mContext.getString(R.string.dingshimingchengchongfu));
						return;
					}
				}
			} else {
				if (touchSwitchBean != null) {
					if (!isUpdate) {
						boolean isDuplicateName = ManagerFactory.getPlanManager().isDuplicateName(touchSwitchBean.getSwitchId(), null, 0, 0, planBean.getPlanName());
						if (isDuplicateName) {
							LsToast.show(mContext.getString(R.string.dingshimingchengchongfu));
							return;
						}
					}
				}
			}

		}
		// A new plan needs a start time confirmed in the picker; its tag is set only on confirm.
		// Edits keep the start time shown from the stored plan.
		if (!isUpdate && (startTime == null || startTimeText.getTag() == null)) {
			LsToast.show(mContext.getString(R.string.qingshuruxuanzekaishishijian));
			return;
		}

		// The start time is read back from the label text, so the label must always hold hours and
		// minutes separated by a colon.
		String[] sts = startTimeText.getText().toString().split(":");
		planBean.setStartHour(Integer.parseInt(sts[0]));
		planBean.setStartMin(Integer.parseInt(sts[1]));
		// lastTime is the minutes from the start to the picked end time, past midnight if need
		// be. Without a picked end time it keeps the stored value (0 for a new plan).
		if (endTimePanel.getTag() != null) {
			// Worked example: start 22:30 and end 01:15 give ((1 - 22) * 60 + 15 - 30 + 1440) %
			// 1440 = 165 minutes. Equal start and end times give 0.
			planBean.setLastTime(((endTime.get(Calendar.HOUR_OF_DAY) - planBean.getStartHour()) * 60
					+ endTime.get(Calendar.MINUTE) - planBean.getStartMin() + 24 * 60) % (24 * 60));
		}

		if (StringUtil.isEmpty(planBean.getPlanName())) {
			LsToast.show(getString(R.string.qingshurudingshimingcheng));
			return;
		}

		if (infraredBean != null) {
			if (infraredBean != null && infraredBean.getType() == 5) {
				planBean.setType(66);

				// A plan type below 1 means no custom key has been chosen for this type-5 control.
				if (planBean.getPlanType() < 1) {
					LsToast.show(mContext.getString(R.string.qingxuandongzuo));
					return;
				}
			} else {
				if (actionText.getText() != null && !StringUtil.isEmpty(actionText.getText().toString()) && (actionText.getText().toString().equals("开启"))) {

					// Each part of the air-conditioner state must have been set to at least 1
					// through its picker, or from the stored plan, before an opening plan is
					// saved.
					if (arcStateBean.getModel() < 1) {
						LsToast.show(mContext.getString(R.string.qingxuanzemoshi));
						return;
					}

					if (arcStateBean.getWindCapacity() < 1) {
						LsToast.show(mContext.getString(R.string.qingxuanzefengliang));
						return;
					}

					if (arcStateBean.getTemperature() < 1) {
						LsToast.show(mContext.getString(R.string.qingxuanzewendu));
						return;
					}
				}

				// The collected state is attached to every non-type-5 infrared plan, whether or
				// not the checks above ran.
				planBean.setArcState(arcStateBean);
				planBean.setType(6);
			}

			// The target's id is written last, so a new plan is linked to its device only when
			// every check has passed.
			planBean.setInfraredId(infraredBean.getControlId());
		} else if (channelBean != null) {
			planBean.setCid(channelBean.getId());
		} else if (touchSwitchBean != null) {
			planBean.setType(128);
			planBean.setSwitchId(touchSwitchBean.getSwitchId());
		}

		// The progress dialog stays open until readMsg() receives the device reply.
		showProgressDialog();
		TabControlController.addPlanRequest(planBean, channelBean, infraredBean, touchSwitchBean);
	}

	@Override
	public void readMsg(Object msg) {
		try {
			TabControlController.addPlanResponse((byte[]) msg, new DecodeListener() {

				@Override
				public void onSuccess(Object paramT) {
					closeProgressAllDialog();
					onBack();
				}

				@Override
				public void onError(Object paramExce) {
					closeProgressAllDialog();
					LsToast.show(paramExce.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddName() {
		if (rcChangeNameDialog == null) {
			rcChangeNameDialog = new RcChangeNameDialog(mContext);
			rcChangeNameDialog.setListener(new RcChangeNameDialog.ChangeNameConfirm() {

				@Override
				public void confirm(String name) {
					// The new name is applied to both the label and the plan, so save() validates
					// what the user typed.
					nameText.setText(name);
					rcChangeNameDialog.cancel();

					planBean.setPlanName(name);
				}
			});
		}

		rcChangeNameDialog.show();
	}

	/**
	 * The dialog and startTime are created together on the first click, and later clicks reuse
	 * both.
	 */
	private void showAddStratTime() {
		if (startDialog == null) {
			startTime = Calendar.getInstance();
			startDialog = new Dialog_TwoPickerView(mContext, num1, num2);
			startDialog.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {

				@Override
				public void confirm(String text1, String text2) {
					startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text1));
					startTime.set(Calendar.MINUTE, Integer.parseInt(text2));

					// The tag is the signal save() uses to tell that a start time was picked for a
					// new plan.
					startTimeText.setTag(StringUtil.getCalendar2HHmm(startTime));
					startTimeText.setText(StringUtil.getCalendar2HHmm(startTime));

					startDialog.cancel();
				}

				@Override
				public void cancle() {

				}
			});
		}

		startDialog.show();

	}

	/**
	 * End time is optional. Until it is confirmed, save() leaves lastTime as stored.
	 */
	private void showAddEndTime() {
		if (endDialog == null) {
			endTime = Calendar.getInstance();
			endDialog = new Dialog_TwoPickerView(mContext, num1, num2);
			endDialog.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {

				@Override
				public void confirm(String text1, String text2) {
					endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text1));
					endTime.set(Calendar.MINUTE, Integer.parseInt(text2));
					// The tag marks that an end time was actually picked, and save() checks it.
					endTimePanel.setTag(endTime);

					endDialog.cancel();
				}

				@Override
				public void cancle() {

				}
			});
		}

		endDialog.show();
	}

	/**
	 * Day labels, in Monday-to-Sunday order, serve as the multi-select items. The dialog and its
	 * listener are built once, capturing the label list from the first call.
	 */
	private void showAddCycle() {

		final List<String> zq_data = new ArrayList<String>();
		zq_data.add(mContext.getString(R.string.zhouyi));
		zq_data.add(mContext.getString(R.string.zhouer));
		zq_data.add(mContext.getString(R.string.zhousan));
		zq_data.add(mContext.getString(R.string.zhousi));
		zq_data.add(mContext.getString(R.string.zhouwu));
		zq_data.add(mContext.getString(R.string.zhouliu));
		zq_data.add(mContext.getString(R.string.zhouri));
		if (chooseCycle == null) {
			chooseCycle = new RcChooseDialog(getActivity(), zq_data);
			chooseCycle.setTitle(mContext.getString(R.string.xuanzezhouqi));
			chooseCycle.setMultiple(true);
			chooseCycle.showNoBtn(true);
			chooseCycle.setDefaultValue(0, 1, 2, 3, 4, 5, 6);
			chooseCycle.setListener(new RcChooseDialog.ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] cehcks) {
					// All day flags are cleared first and then set again from the checked
					// positions, so unchecking a day removes it. A null entry in the checks array
					// ends the list.
					if (chooseCycle.isChooseItem()) {
						String textDsc = "";
						planBean.setMonday(false);
						planBean.setTuesday(false);
						planBean.setWednesday(false);
						planBean.setThursday(false);
						planBean.setFriday(false);
						planBean.setSaturday(false);
						planBean.setSunday(false);

						for (int i = 0; i < cehcks.length; i++) {
							if (cehcks[i] != null) {
								textDsc += zq_data.get(cehcks[i]);
								textDsc += " ";

								if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhouyi))) {
									planBean.setMonday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhouer))) {
									planBean.setTuesday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhousan))) {
									planBean.setWednesday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhousi))) {
									planBean.setThursday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhouwu))) {
									planBean.setFriday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhouliu))) {
									planBean.setSaturday(true);
								} else if ((zq_data.get(cehcks[i])).equals(mContext.getString(R.string.zhouri))) {
									planBean.setSunday(true);
								}
							} else {
								break;
							}
						}

						if (textDsc.endsWith("、")) {
						}
						// Drops the single trailing space left after the last label.
						textDsc = textDsc.substring(0, (textDsc.length() - 1));

						cycleText.setText(textDsc);
						chooseCycle.dismiss();
					} else {
						RcToast.show(getActivity(), mContext.getString(R.string.xuanzezhouqi));
					}
				}
			});
		}

		// The dialog is preselected from the plan's day flags, joined and split on spaces. An empty
		// label preselects the first day.
		String str = (planBean.isMonday() ? mContext.getString(R.string.zhouyi) + " " : "")
				+ (planBean.isTuesday() ? mContext.getString(R.string.zhouer) + " " : "")
				+ (planBean.isWednesday() ? mContext.getString(R.string.zhousan) + " " : "")
				+ (planBean.isThursday() ? mContext.getString(R.string.zhousi) + " " : "")
				+ (planBean.isFriday() ? mContext.getString(R.string.zhouwu) + " " : "")
				+ (planBean.isSaturday() ? mContext.getString(R.string.zhouliu) + " " : "")
				+ (planBean.isSunday() ? mContext.getString(R.string.zhouri) + " " : "");

		if (StringUtil.isEmpty(str)) {
			str = mContext.getString(R.string.zhouyi);
		}

		// Labels are mapped back to positions 0 to 6, and these positions override the seven
		// defaults set when the dialog was built.
		String[] items = str.trim().split(" ");

		int[] pos = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(mContext.getString(R.string.zhouyi))) {
				pos[i] = 0;
			} else if (items[i].equals(mContext.getString(R.string.zhouer))) {
				pos[i] = 1;
			} else if (items[i].equals(mContext.getString(R.string.zhousan))) {
				pos[i] = 2;
			} else if (items[i].equals(mContext.getString(R.string.zhousi))) {
				pos[i] = 3;
			} else if (items[i].equals(mContext.getString(R.string.zhouwu))) {
				pos[i] = 4;
			} else if (items[i].equals(mContext.getString(R.string.zhouliu))) {
				pos[i] = 5;
			} else if (items[i].equals(mContext.getString(R.string.zhouri))) {
				pos[i] = 6;
			}
		}

		chooseCycle.setDefaultValue(pos);

		chooseCycle.show();
	}

	/**
	 * Action items depend on the target. Type-5 controls list their custom keys. Deviceclas-181
	 * channels list open, close and kaihedu. All other targets list open and close. The dialog is
	 * built once with these items.
	 */
	private void showAddAction() {
		if (chooseAction == null) {
			// Only the custom-key branch moves the preselection away from the first item, choosing
			// the key whose index matches the current plan type.
			int defalutPos = 0;

			String[] itemsTmp = new String[] { mContext.getString(R.string.open), mContext.getString(R.string.close) };

			if (infraredBean != null && infraredBean.getType() == 5) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cid", infraredBean.getControlId());
				customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(map);

				itemsTmp = new String[customKeyBeanList.size()];
				for (int i = 0; i < customKeyBeanList.size(); i++) {
					itemsTmp[i] = customKeyBeanList.get(i).getName();

					if (planBean.getPlanType() == customKeyBeanList.get(i).getIndex()) {
						defalutPos = i;
					}
				}
			} else if (channelBean != null && channelBean.getDeviceclas()==181) {//窗帘
				itemsTmp = new String[]{mContext.getString(R.string.open), mContext.getString(R.string.close),mContext.getString(R.string.kaihedu)};
			}

			final String[] items = itemsTmp;
			chooseAction = new RcChooseDialog(mContext,items);
			chooseAction.setDefaultValue(defalutPos);
			chooseAction.setMultiple(false);
			chooseAction.showNoBtn(true);
			chooseAction.setListener(new RcChooseDialog.ChooseBtnListener() {

				@Override
				public void onclick(View v, Integer[] checks) {
					
					if (chooseAction.isChooseItem()) 
					{
						// Checks holds one position in single-select mode. Its item becomes the
						// label, and the plan type is set from it below.
						String str = items[checks[0]];
						actionText.setText(str);
						chooseAction.dismiss();

						if (infraredBean != null && infraredBean.getType() == 5) {
							planBean.setType(66);

							if (customKeyBeanList != null) {
								if (checks[0] < customKeyBeanList.size()) {
									planBean.setPlanType(customKeyBeanList.get(checks[0]).getIndex());
								}
							}
						}else if (channelBean != null && channelBean.getDeviceclas()==181) {
							// Open stores 2 and close stores 1, matching how the stored plan is
							// displayed. Kaihedu starts at 10, the lowest value the percent picker
							// offers, and shows the percent row in place of the end-time row.
							if(checks[0] == 0){
								layoutPercent.setVisibility(View.GONE);
								endTimePanel.setVisibility(View.VISIBLE);
								planBean.setPlanType(2);
							}else if(checks[0] == 1){
								layoutPercent.setVisibility(View.GONE);
								endTimePanel.setVisibility(View.VISIBLE);
								planBean.setPlanType(1);
							}else{
								layoutPercent.setVisibility(View.VISIBLE);
								endTimePanel.setVisibility(View.GONE);
								planBean.setPlanType(10);
							}
						} 
						else 
						{
							// For other targets, the first item means open (type 2) and any other
							// item means close (type 1). Only infrared targets show or hide the
							// air-conditioner rows.
							if (checks[0] == 0) {
								planBean.setPlanType(2);

								if (infraredBean != null) {
									layoutModel.setVisibility(View.VISIBLE);
									layoutAirvolume.setVisibility(View.VISIBLE);
									layoutTemperature.setVisibility(View.VISIBLE);
								}
							} else {
								planBean.setPlanType(1);

								if (infraredBean != null) {
									layoutModel.setVisibility(View.GONE);
									layoutAirvolume.setVisibility(View.GONE);
									layoutTemperature.setVisibility(View.GONE);
								}
							}
						}
					} else {
						LsToast.show(mContext.getString(R.string.qingxuanzezhuangtai));
					}
				}
			});

		}

		chooseAction.show();
	}

	public ChannelBean getChannelBean() {
		return channelBean;
	}

	public void setChannelBean(ChannelBean channelBean) {
		this.channelBean = channelBean;
	}

	public PlanBean getPlanBean() {
		return planBean;
	}

	/**
	 * Must be called before the view is created; a non-null plan puts the screen into edit mode.
	 */
	public void setPlanBean(PlanBean planBean) {
		this.planBean = planBean;
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

	/**
	 * The infrared, channel and touch-switch setters choose the target. They must be called before
	 * the view is created, and when more than one is set the infrared target takes priority.
	 */
	public void setInfraredBean(InfraredBean infraredBean) {
		this.infraredBean = infraredBean;
	}

	public TouchSwitchBean getTouchSwitchBean() {
		return touchSwitchBean;
	}

	public void setTouchSwitchBean(TouchSwitchBean touchSwitchBean) {
		this.touchSwitchBean = touchSwitchBean;
	}

}

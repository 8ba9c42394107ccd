/*
 * Builds the screen where one start condition of a scene is picked and edited, then hands the
 * finished StartParameterBean back through back2LastFrag. When opened with a "data" argument, the
 * saved condition is restored through defaultFrag and the type chooser is locked. Otherwise
 * chooseCondition lists fixed entries, devices, touch switches and scenes in a dialog and records
 * each entry's position in channelBeanMap. changeFrag then turns the chosen position into a fresh
 * bean plus a child editor fragment. Clicks this screen does not handle are forwarded to that
 * editor, and the confirm button runs add, which validates the bean against the current editor
 * type.
 */
package com.pelsatra.ruicher.fragment.tabfamily;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionHumi;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionLllum;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionNightLight;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionSwitch;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionTemper;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionTime;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionTimerDown;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition.FragConditionWaring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 类描述：情景联动 条件编辑
 */
public class FragSmartHomeAddCondition extends BaseFragment {

	@InjectView(R.id.frag_add_condition_text)
	private TextView textView;

	/**
	 * Child editor shown in the frame layout, or null when the condition needs no editor or none
	 * matched. add() chooses its checks by this fragment's class, and onClick forwards unknown
	 * clicks to it.
	 */
	private BaseFragment curFragment;

	private FragmentManager fragmentManager;

	/**
	 * Maps a dialog position to the device, touch-switch or scene bean behind it. Keys begin after
	 * the fixed entries, so with no existing conditions the first device is at 3, otherwise at 2.
	 * The map is cleared and rebuilt on every chooseCondition call.
	 */
	private Map<Integer, BaseBean> channelBeanMap = new HashMap<Integer, BaseBean>();

	/**
	 * Condition being built: restored from the arguments in edit mode, replaced by changeFrag on
	 * each pick, and returned by add().
	 */
	private StartParameterBean startParameterBean;

	/**
	 * Set once a saved condition has been passed in; onClick then refuses to change the condition
	 * type.
	 */
	private boolean isEdit = false;

	private BaseManager<TouchSwitchBean> touchSwitchBaseManager;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_smart_home_add_condition, null);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// A child manager keeps each editor inside this fragment's own frame layout, so replace
		// and remove only touch that container.
		fragmentManager = getChildFragmentManager();
		touchSwitchBaseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
		setTitle(getString(R.string.tianjiatiaojian));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, getString(R.string.btn_title_confirm), null);

		// The presence of "data" is the only signal for edit mode; without it the screen starts
		// empty until a type is chosen.
		if (getArguments() != null && getArguments().containsKey("data")) {
			startParameterBean = (StartParameterBean) getArguments().get("data");
			defaultFrag(startParameterBean);
			isEdit = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			add();
			break;
		case R.id.frag_smart_home_choose_condition:// 选择条件类型
			if (isEdit) {
				LsToast.show(mContext.getString(R.string.bunengxiugaileixing));
			} else {
				chooseCondition();
			}
			break;
		default:
			// Editor fragments may place their own buttons in this layout, so their clicks arrive
			// here and are passed on.
			if (curFragment != null) {
				curFragment.onClick(v);
			}
			break;
		}
	}

	/**
	 * 选择条件类型
	 */
	private void chooseCondition() {
		
		final List<String> list = new ArrayList<String>();
		channelBeanMap.clear();
		try {
			// Whether the scene already has conditions decides the fixed entries. With none,
			// positions 0 to 2 are no-condition, timing and timer; otherwise positions 0 and 1 are
			// timing and timer. changeFrag repeats this check to decode positions, so both must
			// change together. If the lookup throws, no fixed entries are added.
			FragSmartHomeAdd fragSmartHomeAdd = (FragSmartHomeAdd) FragMain.getFragMain().getFrag(
					FragSmartHomeAdd.class);
			if(fragSmartHomeAdd.getStartParameterBeanList().size() < 1){
				list.add(mContext.getString(R.string.wutiaojianzhixing));
			}
			list.add(mContext.getString(R.string.timing));
			list.add(mContext.getString(R.string.timer));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Models sharing an onlyCode are listed once, and the first model seen for each code wins.
		Map<String, ControlModel> modelMap = new HashMap<String, ControlModel>();
		List<ControlModel> listData = TabControlManager.getControlList();

		for (ControlModel controlModel : listData) {
			if (!modelMap.containsKey(controlModel.getOnlyCode())) {
				modelMap.put(controlModel.getOnlyCode(), controlModel);
				
				BaseBean baseBean = controlModel.getBean();
				if (baseBean instanceof ChannelBean) {
					ChannelBean channelBean = (ChannelBean) baseBean;
					// device classes that cannot be used as a condition
					if (channelBean.getDeviceclas() == 101
							|| channelBean.getDeviceclas() == 102
							|| channelBean.getDeviceclas() == 151
							|| channelBean.getDeviceclas() == 122
							|| channelBean.getDeviceclas() == 121
							|| channelBean.getDeviceclas() == 211
							|| channelBean.getDeviceclas() == 201
							|| channelBean.getDeviceclas() == 203
							|| channelBean.getDeviceclas() == 202
							|| channelBean.getDeviceclas() == 221
							|| channelBean.getDeviceclas() == 251) {
						continue;
					}

					// The key is the position this label is about to take, so the index the dialog
					// reports maps straight back to the bean.
					channelBeanMap.put(list.size(), channelBean);
					list.add(channelBean.getChannelNickName());
				}else if(baseBean instanceof TouchSwitchBean){
					TouchSwitchBean touchSwitchBean = (TouchSwitchBean) baseBean;
					channelBeanMap.put(list.size(), touchSwitchBean);
					list.add(touchSwitchBean.getName());
				}
			}
		}
		
		// Scenes of the current group are deduplicated by parameter id, keeping the first scene
		// for each id, before they are appended after the devices.
		GroupBean groupBean = ManagerFactory.getGroupManager().getCurGroup();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupId", groupBean.getGroupId());
		List<SmartHomeBean> listSmartHome = ManagerFactory.getSmartHomeManager().getListByParams(map);
		List<SmartHomeBean> listTmp = new ArrayList<SmartHomeBean>();
		for (SmartHomeBean smartHomeBean : listSmartHome) {
			boolean has = false;
			for (SmartHomeBean sm : listTmp) {
				if(smartHomeBean.getParameterId() == sm.getParameterId()){
					has = true;
					break;
				}
			}
			if(!has){
				listTmp.add(smartHomeBean);
			}
		}
		for (SmartHomeBean smartHomeBean : listTmp) {
			// This renames the bean object itself, so the localized name is also what changeFrag
			// later copies into the condition.
			if(smartHomeBean.getParameterName().equals("家庭保镖")){
				smartHomeBean.setParameterName(mContext.getString(R.string.jiatingbaobiao));
			}
			channelBeanMap.put(list.size(), smartHomeBean);
			list.add(smartHomeBean.getParameterName());
		}

		// The dialog is built on each call so its list and listener match the current positions.
		final RcChooseDialog chooseDialog = new RcChooseDialog(mContext, list);
		chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
		chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {

			@Override
			public void onclick(View v, Integer[] checks) {
				// checks[0] is taken as the chosen index; with no item chosen, the dialog stays
				// open and the prompt is shown again.
				if (chooseDialog.isChooseItem()) {
					// The label gets the same suffix that defaultFrag uses, so edit and create
					// modes look alike.
					textView.setText(list.get(checks[0]) + " \uff1e");
					changeFrag(checks[0]);
					chooseDialog.cancel();
				} else {
					LsToast.show(mContext.getString(R.string.xuanzeleixing));
				}
			}
		});

		chooseDialog.show();
	}

	/**
	 * Maps a saved start type to its editor. Type 31 and any unlisted type leave curFragment null
	 * on first entry, so no editor is shown; only type 31 still sets the label.
	 */
	private void defaultFrag(StartParameterBean startParameterBean) {

		switch (startParameterBean.getStartType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			curFragment = new FragConditionTime();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			curFragment = new FragConditionTemper();
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			curFragment = new FragConditionHumi();
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			curFragment = new FragConditionLllum();
			break;
		case 21:
		case 22:
			curFragment = new FragConditionSwitch();
			break;
		case 23:// 开夜灯
			curFragment = new FragConditionNightLight();
			break;
		case 26:
		case 27:
			curFragment = new FragConditionSwitch();
			break;
		case 28:
			curFragment = new FragConditionSwitch();
			break;
		case 29:
			curFragment = new FragConditionSwitch();
			break;
		case 30:
			curFragment = new FragConditionTimerDown();
			break;
		case 31:
			curFragment = null;
			break;
		case 46:
		case 47:
			curFragment = new FragConditionWaring();
			break;
		case 48:
		case 49:
			curFragment = new FragConditionSwitch();
			break;
		case 55:
		case 56:
			curFragment = new FragConditionSwitch();
			break;
		case 81:
		case 91:
		case 141:
		case 231:
		case 232:
		case 233:
		case 234:
		case 235:
		case 236:
			curFragment = new FragConditionSwitch();
			break;
		case 161:
			curFragment = new FragConditionSwitch();
			break;
		default:
			break;
		}

		// The transaction is only committed when an editor exists, so an unmatched type leaves the
		// frame layout as it was.
		FragmentTransaction transation = fragmentManager.beginTransaction();
		if (startParameterBean.getStartType() == 31) {
			textView.setText(R.string.wutiaojianzhixingjiantou);
		} else if (curFragment != null) {
			textView.setText(startParameterBean.getName() + " \uff1e");
		}
		if (curFragment != null) {
			Bundle bundle = new Bundle();
			// Unlike changeFrag, no "baseBean" argument is given here; a restored editor only
			// receives the saved condition.
			bundle.putSerializable("startParameterBean", startParameterBean);
			curFragment.setArguments(bundle);

			transation.replace(R.id.frag_add_condition_frame_layout, curFragment);

			transation.commit();
		}
	}

	private void changeFrag(int pos) {
		// Only reached while not editing (onClick refuses the type dialog then), so each pick
		// starts a new bean and no field of an earlier pick carries over.
		startParameterBean = new StartParameterBean();

		FragmentTransaction transation = fragmentManager.beginTransaction();
		// Positions 0 and 1 are decoded with the same existing-conditions check used to build the
		// list. With no conditions, 0 is no-condition and 1 is timing; otherwise 0 is timing and 1
		// is timer.
		if (pos == 0) {
			try {
				FragSmartHomeAdd fragSmartHomeAdd = (FragSmartHomeAdd) FragMain.getFragMain().getFrag(
						FragSmartHomeAdd.class);
				if(fragSmartHomeAdd.getStartParameterBeanList().size() < 1){
					startParameterBean.setName(mContext.getString(R.string.wutiaojianzhixing));
					startParameterBean.setStartType(31);
					if (curFragment != null) {
						// A no-condition pick needs no editor, so any earlier one is taken out of
						// the layout.
						transation.remove(curFragment);
					}
					curFragment = null;
				}else{
					curFragment = new FragConditionTime();
					startParameterBean.setName(mContext.getString(R.string.timing));
					startParameterBean.setStartType(4);
					transation.replace(R.id.frag_add_condition_frame_layout, curFragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (channelBeanMap.containsKey(pos)) {
			BaseBean baseBean = channelBeanMap.get(pos);
			// The earlier editor is kept so it can be removed if the new bean matches no editor.
			BaseFragment lastFragment = curFragment;
			curFragment = null;

			if (baseBean instanceof ChannelBean) {//智能设备
				ChannelBean channelBean = (ChannelBean) baseBean;

				startParameterBean.setName(channelBean.getChannelNickName());
				startParameterBean.setDeviceMac(channelBean.getDeviceMac());
				startParameterBean.setChannelNumber(channelBean.getChannelNumber());
				// Device identity and class are copied into the new condition, but no start type
				// is set for device picks.
				startParameterBean.setDeviceClass(channelBean.getDeviceclas());

				// The device class picks the editor, and any unlisted class leaves curFragment
				// null.
				switch (channelBean.getDeviceclas()) {
				case 11:
				case 22:
				case 91:
				case 141:
				case 161:
				case 181:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
					curFragment = new FragConditionSwitch();
					break;
				case 31:// 传感器
					// For class 31 the channel number picks the sensor editor; other channels
					// leave no editor.
					switch (channelBean.getChannelNumber()) {
					case 0:// 温度
						curFragment = new FragConditionTemper();
						break;
					case 1:// 湿度
						curFragment = new FragConditionHumi();
						break;
					case 2:// 光照
						curFragment = new FragConditionLllum();
						break;
					default:
						break;
					}
					break;
				case 41:// 夜灯
					curFragment = new FragConditionNightLight();
					break;
				case 61:
				case 62:
				case 63:
				case 171:
				case 261:
					curFragment = new FragConditionWaring();
					break;
				case 71:
				case 72:
				case 81:
					curFragment = new FragConditionSwitch();
					break;
				default:
					break;
				}
			} else if (baseBean instanceof SmartHomeBean) {
				SmartHomeBean smartHome = (SmartHomeBean) baseBean;
				// Scene conditions are identified by the scene's parameter id rather than by a
				// device address.
				startParameterBean.setParamId(smartHome.getParameterId());
				startParameterBean.setName(smartHome.getParameterName());
				
				curFragment = new FragConditionSwitch();
			}else if(baseBean instanceof InfraredBean){
				LsToast.show(mContext.getString(R.string.qidongcanshubukenengweixuniyaokong));
			}else if(baseBean instanceof TouchSwitchBean){//自定义开关
				TouchSwitchBean touchSwitchBean = (TouchSwitchBean) baseBean;
				
				// A touch switch reuses the param id slot for its switch id and shares the switch
				// editor with scenes.
				startParameterBean.setParamId(touchSwitchBean.getSwitchId());
				startParameterBean.setName(touchSwitchBean.getName());
				
				curFragment = new FragConditionSwitch();
			}

			// If no case matched, no editor is set and the previous editor is removed.
			if (curFragment != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("baseBean", baseBean);
				bundle.putSerializable("startParameterBean", startParameterBean);
				curFragment.setArguments(bundle);

				transation.replace(R.id.frag_add_condition_frame_layout, curFragment);
			} else if (lastFragment != null) {
				transation.remove(lastFragment);
			}
		} else if (pos == 1) {
			FragSmartHomeAdd fragSmartHomeAdd = (FragSmartHomeAdd) FragMain.getFragMain().getFrag(
					FragSmartHomeAdd.class);
			// With no existing conditions, position 1 is timing, and that editor gets no arguments
			// bundle. Otherwise position 1 is the timer, which receives the new bean.
			if(fragSmartHomeAdd.getStartParameterBeanList().size() < 1){
				curFragment = new FragConditionTime();
				startParameterBean.setName(mContext.getString(R.string.timing));
				startParameterBean.setStartType(4);
			}else{
				curFragment = new FragConditionTimerDown();
				if (curFragment != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("startParameterBean", startParameterBean);
					curFragment.setArguments(bundle);
				}
			}
			transation.replace(R.id.frag_add_condition_frame_layout, curFragment);
		} else if (pos == 2) {
			curFragment = new FragConditionTimerDown();
			if (curFragment != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("startParameterBean", startParameterBean);
				curFragment.setArguments(bundle);

				transation.replace(R.id.frag_add_condition_frame_layout, curFragment);
			}
		} else {
			// A position matching none of the branches hides the current editor instead of
			// removing it, so it stays attached.
			if (curFragment != null) {
				transation.hide(curFragment);
			}
		}

		// Every branch shares this single commit. If the position-0 lookup throws, an empty
		// transaction is committed.
		transation.commit();
	}

	/**
	 * 添加条件到场景联动类
	 */
	private void add() {
		// The start type must be positive. changeFrag sets a type only for the no-condition and
		// timing picks, so for other picks a positive type has to come from the editor before
		// confirming succeeds.
		if (startParameterBean != null && startParameterBean.getStartType() > 0) {
			// The humidity, illumination and temperature editors all need a non-empty startString,
			// and each reports its own missing-value message.
			if (curFragment instanceof FragConditionHumi) {// 湿度
				if (StringUtil.isEmpty(startParameterBean.getStartString())) {
					LsToast.show(mContext.getString(R.string.qingxuanzeshidu));
					return;
				}
			} else if (curFragment instanceof FragConditionLllum) {// 光照
				if (StringUtil.isEmpty(startParameterBean.getStartString())) {
					LsToast.show(mContext.getString(R.string.qingxuanzeguangzhao));
					return;
				}
			} else if (curFragment instanceof FragConditionTemper) {// 温度
				if (StringUtil.isEmpty(startParameterBean.getStartString())) {
					LsToast.show(mContext.getString(R.string.qingxuanzewendu));
					return;
				}
			} else if (curFragment instanceof FragConditionTime) {// 时间
				// Time values are read from the editor itself, and only this editor's start string
				// is copied into the bean.
				FragConditionTime fragConditionTime = (FragConditionTime) curFragment;
				String startString = fragConditionTime.getStartString();
				String[] startTime = fragConditionTime.getArgsStartTime();
				String[] stopTime = fragConditionTime.getArgsStopTime();
				// Hour is compared first, then minute, and start must be strictly earlier. For
				// example, 08:30 to 08:30 is rejected because 30 >= 30, 09:00 to 08:59 is rejected
				// on the hour, and 08:29 to 08:30 passes. A non-numeric part makes parseInt throw,
				// and nothing here catches it.
				if (fragConditionTime.isHasStopTime()) {
					if (Integer.parseInt(startTime[0]) > Integer.parseInt(stopTime[0])) {
						LsToast.show(mContext.getString(R.string.kaishishijianbudedayujieshushijian));
						return;
					} else if (Integer.parseInt(startTime[0]) == Integer.parseInt(stopTime[0])) {
						if (Integer.parseInt(startTime[1]) >= Integer.parseInt(stopTime[1])) {
							LsToast.show(mContext.getString(R.string.kaishishijianbudedayujieshushijian));
							return;
						}
					}
				}
				startParameterBean.setStartString(startString);
			}
			Bundle bundle = new Bundle();
			// The key matches the one read in onCoreViewCreated, so a returned condition can be
			// passed back in later to edit it.
			bundle.putSerializable("data", startParameterBean);
			back2LastFrag(bundle);
		} else {
			// The confirm is refused when no bean exists yet or its type is still zero or
			// negative.
			LsToast.show(mContext.getString(R.string.xuanzecanshu));
		}

	}
}

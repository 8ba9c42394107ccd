/*
 * Drives an air-conditioner remote screen for one InfraredBean, which must be set before the view
 * is created because onCoreViewCreated and onClick read it without a null check. The attached
 * ArcStateBean holds temperature, fan level, mode and power. refData loads it from the
 * ArcStateManager when the bean has none, then paints the two-digit temperature and the fan, mode
 * and power icons. Each button works out the next value from that state and sends it with a
 * command code through OperateController, and every readMsg overload reloads the state by control
 * id and repaints. The title bar's right button opens a popup whose clicks come back through the
 * same onClick.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragDetailAirCond extends BaseFragment {
	/**
	 * Root view kept from onCoreCreateView so initView can look up children after creation.
	 */
	private View view;
	private ImageView iv_switch;
	private InfraredBean infraredBean;
	private PopuwindowCustomKey popuwindowCustomKey;
	//空调控制界面
	private LinearLayout ll_center1;
	private LinearLayout ll_center2;
	private LinearLayout ll_center3;
	private LinearLayout ll_center4;
	private ImageView iv_num1;
	private ImageView iv_num2;
	private ImageView iv_wind0;
	private ImageView iv_wind1;
	private ImageView iv_wind2;
	private ImageView iv_model;
	private RcTextView tv_autowind;
	private View centerView ;


	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_datile_aircond, null);
		return view;
	}
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		if(StringUtil.isEmpty(infraredBean.getName())){
			setTitle("遥控器");
		}else{
			setTitle(infraredBean.getName());
        }
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
		// The popup forwards its clicks to this fragment's onClick, so its time and set entries
		// share cases with the hardware plan and set buttons.
		popuwindowCustomKey = new PopuwindowCustomKey(mContext, false);
		popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
			@Override
			public void onClick(View v) {
				FragDetailAirCond.this.onClick( v);
			}
		});
		initView();

	}
	private void initView(){
		// The four center buttons are found inside the ib_center_switch layout, while the digit,
		// fan, mode and power views are found from the root view; all of them must be assigned
		// before refData paints the state.
		centerView = view.findViewById(R.id.ib_center_switch);
		ll_center1 =(LinearLayout)centerView.findViewById(R.id.ll_hardware_center1);
		ll_center2 = (LinearLayout)centerView.findViewById(R.id.ll_hardware_center2);
		ll_center3 = (LinearLayout)centerView.findViewById(R.id.ll_hardware_center3);
		ll_center4 = (LinearLayout)centerView.findViewById(R.id.ll_hardware_center4);

		((RcTextView)centerView.findViewById(R.id.tv_hardware_center1)).setText(R.string.fengsu);
		((RcTextView)centerView.findViewById(R.id.tv_hardware_center2)).setText(R.string.wendujia);
		((RcTextView)centerView.findViewById(R.id.tv_hardware_center3)).setText(R.string.moshi);
		((RcTextView)centerView.findViewById(R.id.tv_hardware_center4)).setText(R.string.wendujian);


		ll_center1.setOnClickListener(this);
		ll_center2.setOnClickListener(this);
		ll_center3.setOnClickListener(this);
		ll_center4.setOnClickListener(this);
		iv_num1 = (ImageView)view.findViewById(R.id.iv_center_num1);
		iv_num2 = (ImageView)view.findViewById(R.id.iv_center_num2);
		iv_model = (ImageView)view.findViewById(R.id.iv_center_model);
		iv_wind0 = (ImageView)view.findViewById(R.id.iv_center_wind0);
		iv_wind1 = (ImageView)view.findViewById(R.id.iv_center_wind1);
		iv_wind2 = (ImageView)view.findViewById(R.id.iv_center_wind2);
		tv_autowind = (RcTextView)view.findViewById(R.id.tv_center_autowind);
		iv_switch = (ImageView)view.findViewById(R.id.iv_center_switch);
		iv_switch.setOnClickListener(this);
		refData();
	}
	private void refData(){
		// Only when no state is attached does it query the cache by controlId, taking the first
		// match; an empty or null result leaves the screen as laid out.
		if(infraredBean!= null && infraredBean.getArcStateBean()==null){
			Map<String, Object> parMap = new HashMap<>();
			parMap.put("controlId", infraredBean.getControlId());
			List<ArcStateBean> listCache = ManagerFactory.getArcStateManager().getListByParams(parMap);
			if(listCache!= null&& listCache.size()>0){
				infraredBean.setArcStateBean(listCache.get(0));
			}
		}
		if(infraredBean!=null && infraredBean.getArcStateBean()!=null){
			setNum(infraredBean.getArcStateBean().getTemperature());
			changeWindView(infraredBean.getArcStateBean().getWindCapacity());
			changeModelView(infraredBean.getArcStateBean().getModel());
			int swithchButton = infraredBean.getArcStateBean().getSwitchData();
			changeSwichData(swithchButton);
		}

	}

	@Override
	public void onClick(View v) {
		// Read once before the switch; the state-changing cases do nothing while it is null, but
		// infraredBean itself must be set.
		ArcStateBean arcStateBean = infraredBean.getArcStateBean();
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			case R.id.app_right:
				popuwindowCustomKey.showPopupWindow(v);
				break;
			// Power toggles: a switch value of 0 sends 1 with code 1, and any other value sends 0.
			case R.id.iv_center_switch:
				if(arcStateBean!= null){
					if(arcStateBean.getSwitchData()==0){
						operateAircond(1, 1);
					}else{
						operateAircond(1, 0);
					}
				}
				break;
			case R.id.ib_hardware_plan :
			case R.id.popu_custom_key_time_layout:
				FragSetTime fragSetTime = new FragSetTime();
				fragSetTime.setInfraredBean(infraredBean);
				showFrag(fragSetTime);
				break;
			case R.id.ib_hardware_set:
			case R.id.popu_custom_key_set_layout:
				FragSetting fragSetting = new FragSetting();
				fragSetting.setInfraredBean(infraredBean);
				showFrag(fragSetting);
				break;
			// Fan level cycles 1 to 4: from 4 the increment gives 5, which wraps to 1, and code 3
			// is sent.
			case R.id.ll_hardware_center1:
				if(arcStateBean!= null){
					int data = arcStateBean.getWindCapacity();
					data++;
					if(data>4){
						data = 1;
					}
					operateAircond(3, data);
				}
				break;
			// Raising is capped at 30: from 30 the next value 31 only shows a toast, otherwise
			// code 6 carries the new value.
			case R.id.ll_hardware_center2:
				if(arcStateBean!= null){
					int data = arcStateBean.getTemperature();
					data++;
					if(data>30){
						LsToast.show( mContext.getString(R.string.kongtiaozuigaowendushezhiwei30sheshidu));
					}else{
						operateAircond(6, data);
					}

				}
				break;
			// Mode cycles 1 to 5 and wraps back to 1, sent with code 2.
			case R.id.ll_hardware_center3:
				if(arcStateBean!= null){
					int data = arcStateBean.getModel();
					data++;
					if(data>5){
						data = 1;
					}

					operateAircond(2, data);
				}
				break;
			// Lowering stops at 19: from 19 the next value 18 only shows a toast, otherwise code 7
			// carries the new value.
			case R.id.ll_hardware_center4:
				if(arcStateBean!= null){
					int data = arcStateBean.getTemperature();
					data--;
					if(data<19){
						LsToast.show( mContext.getString(R.string.kongtiaozuidiwendushezhiwei19sheshidu));
					}else{
						operateAircond(7, data);
					}
				}
				break;
		}
	}
	/**
	 * Splits the temperature into tens and ones digit images, so 26 gives 2 and 6.
	 */
	private void setNum(int value){
		final int a1 = value/10;
		final int a2 = value%10;
		iv_num1.setImageResource(Utils.getNumIcon(a1));
		iv_num2.setImageResource(Utils.getNumIcon(a2));
	}

	/**
	 * Level 1 hides the three fan icons and shows the auto text; levels 2 to 4 light icon 0, 1 or
	 * 2 through showWindView, and any other value leaves the views unchanged.
	 */
	private void changeWindView(int type){
		if(type==1){
			iv_wind0.setVisibility(View.GONE);
			iv_wind1.setVisibility(View.GONE);
			iv_wind2.setVisibility(View.GONE);
			tv_autowind.setVisibility(View.VISIBLE);
		}else if(type ==2){
			showWindView(type-1);
		}else if(type==3){
			showWindView(type-1);
		}else if(type==4){
			showWindView(type-1);
		}
	}
	/**
	 * All three icons are reset to off first, so only the one matching type 1 to 3 is lit.
	 */
	private void showWindView(int type){
		tv_autowind.setVisibility(View.GONE);
		iv_wind0.setVisibility(View.VISIBLE);
		iv_wind1.setVisibility(View.VISIBLE);
		iv_wind2.setVisibility(View.VISIBLE);
		iv_wind0.setImageResource(R.mipmap.icon_center_windoff);
		iv_wind2.setImageResource(R.mipmap.icon_center_windoff);
		iv_wind1.setImageResource(R.mipmap.icon_center_windoff);
		if(type==1){
			iv_wind0.setImageResource(R.mipmap.icon_center_windon);
		}else if(type==2){
			iv_wind1.setImageResource(R.mipmap.icon_center_windon);
		}else if(type==3){
			iv_wind2.setImageResource(R.mipmap.icon_center_windon);
		}
	}
	private void changeModelView(int type){
		// Mode 1 to 5 indexes the array at mode minus one; values outside that range keep the
		// current image.
		int[] id_model = {R.mipmap.icon_center_auto,R.mipmap.icon_center_cold,R.mipmap.icon_center_wet,R.mipmap.icon_center_wind,R.mipmap.icon_center_hot};
		if(iv_model!= null){
			if(type>=1&&type-1<id_model.length){
				iv_model.setImageResource(id_model[type-1]);
			}
		}
	}
	private  void  changeSwichData(int type){
		// A switch value of 0 shows the pressed power image, and any other value the plain one.
		if(type==0){
			iv_switch.setImageResource(R.mipmap.power_on_pressed);
		}else{
			iv_switch.setImageResource(R.mipmap.power_on);
		}
	}

	/**
	 * The screen is not repainted here; it changes only when a readMsg overload reloads the state.
	 */
	private void operateAircond(int type, int data){
		OperateController.operateAircondRequest(infraredBean, type, data);
	}

	@Override
	public void readMsg(Object... arg0) {
		try {
			ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(infraredBean.getControlId());
			infraredBean.setArcStateBean(arcStateBean);
			refData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void readMsg(Object objs) {
		try {
			OperateController.operateAircondResponse(objs, new DecodeListener() {
				@Override
				public void onSuccess(Object test) {
					closeProgressAllDialog();
					ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(infraredBean.getControlId());
					infraredBean.setArcStateBean(arcStateBean);
					refData();
				}

				@Override
				public void onError(Object test) {
					closeProgressAllDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same reload as the varargs overload; the address argument is not used.
	 */
	public void readMsg(Object arg0, InetSocketAddress arg1) {
		try {

			ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(infraredBean.getControlId());
			infraredBean.setArcStateBean(arcStateBean);
			refData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

	public void setInfraredBean(InfraredBean infraredBean) {
		this.infraredBean = infraredBean;
	}
}

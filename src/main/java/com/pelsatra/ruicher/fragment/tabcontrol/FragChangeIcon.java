/*
 * Shows the header of one device (a ChannelBean, InfraredBean or TouchSwitchBean, handed in
 * through a setter before the view is created) and lets the user page through icons in a ViewPager
 * filled by ChangeIconAdapter, with four dots and two arrows marking the page. onCoreViewCreated
 * fills the name, description, address and current icon, then initView wires the pager and seeds
 * the adapter with the device's stored icon number, and setPointRedByIndex(0) marks the first dot.
 * The add button sends the adapter's chosen icon number through SetController, and readMsg decodes
 * the reply, showing the new icon and leaving the screen on success.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.ChangeIconAdapter;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import roboguice.inject.InjectView;

public class FragChangeIcon extends BaseFragment{
	
	/**
	 * Picks the page the pager opens on as (imgPos-1)/16; integer division makes 0 give -1/16 = 0,
	 * 16 give 0 and 17 give 1.
	 */
	public static int imgPos = 0;
	
	@InjectView(R.id.frag_set_time_icon)
	private ImageView icon;
	@InjectView(R.id.frag_set_time_name)
	private RcTextView name;
	@InjectView(R.id.frag_set_time_dsc)
	private RcTextView dsc;
	@InjectView(R.id.frag_set_time_mac)
	private RcTextView mac;
	
	@InjectView(R.id.iv_point1)
	private ImageView iv_point1;
	@InjectView(R.id.iv_point2)
	private ImageView iv_point2;
	@InjectView(R.id.iv_point3)
	private ImageView iv_point3;
	@InjectView(R.id.iv_point4)
	private ImageView iv_point4;

	@InjectView(R.id.vp_set1_icon)
	private ViewPager vp_set1;


    @InjectView(R.id.iv_set1_left)
    private ImageView iv_left;
    @InjectView(R.id.iv_set1_right)
    private ImageView iv_right;

    private InfraredBean infraredBean;
    private ChannelBean channelBean;
    private TouchSwitchBean touchSwitchBean ;

	private ChangeIconAdapter adapter;
	/**
	 * Guards the layout listener so the adapter is attached on the first layout callback only;
	 * later layout passes see false and do nothing.
	 */
	boolean isShow= true;
	
	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_change_icon, null);
		return view;
	}

	@Override
	public void onCoreViewCreated( View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.shezhitubiao));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		// Channel beans are checked first when more than one bean is set; the device class picks a
		// default icon, and classes not listed here, or class 31 with a channel number outside 0
		// to 2, leave the layout's icon unchanged.
		if(channelBean!=null){
			name.setText(mContext.getString(R.string.shebeimingcheng)+channelBean.getChannelNickName());
			dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
			mac.setText(""+channelBean.getDeviceMac());
			int type  = channelBean.getDeviceclas();
			switch (type) {
				case 11:
					icon.setImageResource(Utils.getIconSet(1));
					break;
				case 22:
					icon.setImageResource(Utils.getIconSet(4));
					break;
				case 31:
					int channelNumber = channelBean.getChannelNumber();
					if(channelNumber==0){
						icon.setImageResource(Utils.getIconSet(5));
					}else if(channelNumber ==1){
						icon.setImageResource(Utils.getIconSet(3));
					}else if(channelNumber ==2){
						icon.setImageResource(Utils.getIconSet(21));
					}
					break;
				case 101:
				case 102:
					icon.setImageResource(Utils.getIconSet(63));
					break;
				case 121:
					icon.setImageResource(Utils.getIconSet(2));
					break;
				case 151:
					icon.setImageResource(Utils.getIconSet(25));
					break;
			}
			// A stored icon number above zero overrides the class default chosen just above.
			if(channelBean.getIconSn()>0){
				icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));
			}
		}else if(infraredBean!=null){
			name.setText(mContext.getString(R.string.shebeimingcheng)+infraredBean.getName());
			dsc.setText(Utils.getDeviceDsc(31));
			mac.setText(""+infraredBean.getControlId());
			// An icon number of zero falls back to a default chosen by remote type; types other
			// than 1 to 4 keep the layout's icon.
			if(infraredBean.getIconSn()==0){
				switch (infraredBean.getType()) {
					case 1:
						icon.setImageResource(Utils.getIconSet(12));
						break;
					case 2:
					case 3:
					case 4:
						icon.setImageResource(Utils.getIconSet(7));
						break;
				}
			}else{
				icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
			}
		}else if(touchSwitchBean!= null){
			name.setText(mContext.getString(R.string.shebeimingcheng)+touchSwitchBean.getName());
			dsc.setText(Utils.getDeviceDsc(191));
			mac.setText(touchSwitchBean.getKey());
			// Likewise, zero falls back to one fixed default for touch switches.
			if(touchSwitchBean.getIconSn()==0){
				icon.setImageResource(Utils.getIconSet(4));
			}else{
				icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
			}
		}
		initView();
		setPointRedByIndex(0);
	}
	/**
	 * -1 means no dot is enlarged yet, so the first setPointRedByIndex call only grows a dot and
	 * shrinks none.
	 */
	int lastIndex= -1;
	private void initView(){
		// Page changes drive the dots and arrows; the other two callbacks only log or do nothing.
		vp_set1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setPointRedByIndex(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				LogUtils.e("", "arg0  "+arg0+"arg1"+arg1+"arg2  "+arg2);
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		adapter = new ChangeIconAdapter(mContext);
		// Seeds the adapter with the device's stored icon number; changeIcon and the success
		// handler later read the adapter's current value through getCurIconSN.
		if(infraredBean!=null){
			adapter.setCurIconSN(infraredBean.getIconSn());
		}else if(channelBean!= null){
			adapter.setCurIconSN(channelBean.getIconSn());
		}else if(touchSwitchBean!=null){
			adapter.setCurIconSN(touchSwitchBean.getIconSn());
		}
		// This runs before any adapter is attached, so the same page is selected again in the
		// layout listener once the adapter is set.
		vp_set1.setCurrentItem((imgPos-1)/16, true);
		// The adapter is attached once, after the first layout pass
		vp_set1.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {	
						if(isShow){
							isShow =false;
							vp_set1.setAdapter(adapter);
							vp_set1.setCurrentItem((imgPos-1)/16, true);
						}
					}
				});
	}
	
	/**
	 * true grows the target from 1.0 to 1.8 times its size on both axes, false shrinks it back
	 * from 1.8 to 1.0, each over 200 ms.
	 */
	private void initAnimate(Object target, boolean isSmall){
		AnimatorSet animatorSet = new AnimatorSet();
		if(isSmall)
			animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX",1.0f,1.8f),ObjectAnimator.ofFloat(target, "scaleY",1.0f,1.8f));
		else
			animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX",1.8f,1.0f),ObjectAnimator.ofFloat(target, "scaleY",1.8f,1.0f));	
		animatorSet.setDuration(200).start();
	}
	
	/**
	 * Pages 0 to 3 map to the four dots: the left arrow hides on page 0 and the right arrow on
	 * page 3. When the page changes, the new page's dot grows and the previous one shrinks, and a
	 * page outside 0 to 3 grows the first dot; going from page 1 to 2, for example, grows the
	 * third dot and shrinks the second.
	 */
	private void setPointRedByIndex(int pos){
		if(pos ==0){
			iv_right.setVisibility(View.VISIBLE);
			iv_left.setVisibility(View.INVISIBLE);
		}else if(pos==3){
			iv_right.setVisibility(View.INVISIBLE);
			iv_left.setVisibility(View.VISIBLE);
		}else{
			iv_right.setVisibility(View.VISIBLE);
			iv_left.setVisibility(View.VISIBLE);
		}	
		
		// Selecting the same page again leaves the dots as they are.
		if(lastIndex!=pos){
			if(pos==0)
				initAnimate(iv_point1, true);
			else if(pos==1)
				initAnimate(iv_point2, true);
			else if(pos==2)
				initAnimate(iv_point3, true);
			else if(pos ==3)
				initAnimate(iv_point4, true);	
			else
				initAnimate(iv_point1, true);
			
			
			if(lastIndex==0)
				initAnimate(iv_point1, false);
			else if(lastIndex==1)
				initAnimate(iv_point2, false);
			else if(lastIndex==2)
				initAnimate(iv_point3, false);
			else if(lastIndex==3)
				initAnimate(iv_point4, false);
		}	
		lastIndex  = pos;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_left:
			onBack();
			break;
		// The arrows step one page either way; ViewPager clamps a target below zero or past the
		// last page to the nearest valid page.
		case R.id.iv_set1_left:
			
			vp_set1.setCurrentItem((vp_set1.getCurrentItem()-1), true);	
			break;
		case R.id.iv_set1_right:
			vp_set1.setCurrentItem((vp_set1.getCurrentItem()+1), true);	
			break;
		case R.id.btn_addhard_add:
			changeIcon();
			break;
		}
	}
	/**
	 * The progress dialog opened here is closed in readMsg's success and error handlers. Each
	 * device kind fills only its own identifier and passes null or zero for the others, with the
	 * icon number taken from the adapter; infrared is checked first here, while the header checks
	 * channel first.
	 */
	private void changeIcon(){
		showProgressDialog();
		if(infraredBean!= null){
			SetController.changeIconRequest(null, 0, infraredBean.getControlId(), adapter.getCurIconSN(),0);
		}else if(channelBean!=null){
			SetController.changeIconRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0, adapter.getCurIconSN(),0);				
		}else if(touchSwitchBean!=null){
			SetController.changeIconRequest(null, 0, 0, adapter.getCurIconSN(),touchSwitchBean.getSwitchId());
		}
	}
	@Override
	public void readMsg(Object arg0) {
		try {
			SetController.changeIconResponse((byte[]) arg0, new DecodeListener() {
				@Override
				public void onSuccess(Object data) {
					closeProgressAllDialog();
					// On success the header shows the adapter's icon when its number is above
					// zero, then the fragment goes back.
					int sn = adapter.getCurIconSN();
					if(sn>0){
						icon.setImageResource(Utils.getIconSet(sn));	
					}
					onBack();
				}
				
				@Override
				public void onError(Object data) {
					closeProgressAllDialog();
					LsToast.show(data.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public ChannelBean getChannelBean() {
		return channelBean;
	}

	public void setChannelBean(ChannelBean channelBean) {
		this.channelBean = channelBean;
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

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

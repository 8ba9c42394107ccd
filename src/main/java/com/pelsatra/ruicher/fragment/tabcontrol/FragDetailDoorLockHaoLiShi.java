/*
 * Shows one door-lock channel: its open or closed icon, a spinner while a remote open is pending,
 * and a once-per-second countdown for an incoming open request. setControlModel must run before
 * the view is built, because it supplies the channelBean that every other method reads.
 * onCoreViewCreated reloads that bean from the channel manager and then calls refreshView. readMsg
 * passes each network message to two DoorController decoders: one updates the lock state and the
 * other sets the request time. The handler drives both the countdown ticks and the end of the
 * spinner, and changes are saved through ChannelManager.update.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import Operator.PBOperator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.DoorController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailDoorLockHaoLiShi extends BaseFragment {

	/**
	 * Shared by the handler, click handling and both decoder listeners, and swapped out by
	 * updateChannelBean(ChannelBean).
	 */
	private ChannelBean channelBean;
	private ControlModel controlModel;

	@InjectView(R.id.receive_open_request_text)
	private TextView receiveText;

	@InjectView(R.id.frag_detail_switch_icon)
	private ImageView switchIcon;

	@InjectView(R.id.frag_detail_switch_btn)
	private ImageButton switchBtn;

	@InjectView(R.id.frag_detail_switch_btn_loading)
	private ImageButton switchBtnLoading;

	/**
	 * Message 0 is one countdown tick, and message 1 ends the spinner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Countdown of the remaining open-request time, ticking once per second
				if (channelBean != null) {
					// stateTime is used as the remaining request time in seconds.
					long time = channelBean.getStateTime();

					// The preference keyed by MAC plus "_" plus channel number holds a millisecond
					// start time, so haoshi is the number of whole seconds elapsed since then. For
					// example, with stateTime 30 and a start 12 s ago, the text shows 18.
					long lastTime = PreferenceUtil.getLong(channelBean.getDeviceMac()
							+ "_" + channelBean.getChannelNumber());
					long haoshi = (System.currentTimeMillis() - lastTime) / 1000;
					// Once the time runs out, the text is hidden and the zeroed time is saved; no
					// new tick is queued, so the countdown chain ends.
					if(time - haoshi <= 0) {
						receiveText.setVisibility(View.GONE);
						channelBean.setStateTime(0);
						ManagerFactory.getChannelManager().update(channelBean);
					} else {
						receiveText.setVisibility(View.VISIBLE);
						receiveText.setText("请求开门" + (time - haoshi) + "秒");
						// Clearing pending ticks before queueing the next one leaves a single tick
						// in flight, even when countDownTime is called again from refreshView or
						// readMsg.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}

				break;

			case 1:
				// Sent 5 s after startAnimation, or at once by refreshView when the lock reports
				// open.
				mHandler.removeMessages(1);
				stopAnimation();
				break;
			default:
				break;
			}

		}

	};

	public ControlModel getControlModel() {
		return controlModel;
	}

	/**
	 * controlModel must be non-null and its bean must be a ChannelBean, or the cast throws
	 * ClassCastException.
	 */
	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		this.channelBean = (ChannelBean) controlModel.getBean();
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_doorlock, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(Utils.getDeviceDsc(232));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "",
				getResources().getDrawable(R.mipmap.custom_key_logo_set));
		if (controlModel != null) {
			setTitle(controlModel.getName());
		}

		// Reloading first means refreshView works on the stored record rather than on the bean
		// passed in.
		updateChannelBean();

		refreshView();
	}

	public void countDownTime() {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_right:
		case R.id.frag_detail_set_btn:
			FragSetting fragSetting = new FragSetting();
			fragSetting.setChannelBean(channelBean,controlModel);
			showFrag(fragSetting);
			break;

		case R.id.frag_detail_switch_btn:
			// An open command is sent only while an open request from the lock is pending;
			// otherwise a warning dialog asks the user to press the lock's doorbell key.
			if (channelBean != null && channelBean.getStateTime() > 0) {
				DoorController.openDoorRequest(channelBean);
				startAnimation();

			} else {

				SweetAlertDialog sId = new SweetAlertDialog(mContext,
						SweetAlertDialog.WARNING_TYPE);


				{
					sId.setTitleText("重要提示");
					sId.setCancelText(mContext.getString(R.string.cancel));
					sId.setConfirmText(mContext.getString(R.string.sure));
					sId.showCancelButton(false);
					sId.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					});

					sId.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					});
				}

				sId.setContentText("请按下智能锁的门铃键，申请远程开锁。");
				sId.show();
			}
			break;
		case R.id.app_left:
			onBack();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		return super.onBack();
	}

	@Override
	public void onDestroyView() {
		// Drops queued ticks and stop messages so the handler doesn't touch views after they are
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public void updateChannelBean() {
		updateChannelBean(null);
	}

	private void startAnimation() {
		switchBtnLoading.setVisibility(View.VISIBLE);
		switchBtn.setVisibility(View.GONE);

		Animation rotate= AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);

		rotate.setDuration(1800);

		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);

		if(rotate != null) {
			switchBtnLoading.startAnimation(rotate);
		} else {
			switchBtnLoading.setAnimation(rotate);
			switchBtnLoading.startAnimation(rotate);
		}

		// Stop the loading animation after 5 seconds
		mHandler.sendEmptyMessageDelayed(1, 5000);
	}


	public void stopAnimation() {
		switchBtn.setVisibility(View.VISIBLE);
		switchBtnLoading.setVisibility(View.GONE);
		switchBtnLoading.clearAnimation();
	}

	/**
	 * A non-null argument replaces the bean; null reloads it by MAC and channel number, and the
	 * current bean is kept if the lookup finds nothing.
	 */
	public void updateChannelBean(ChannelBean newCb) {
		if (newCb != null) {
			channelBean = newCb;
		} else {
			if (channelBean != null) {
				ChannelBean cb = ManagerFactory.getChannelManager()
						.getChannelBeanByMacNum(channelBean.getDeviceMac(),
								channelBean.getChannelNumber());
				if (cb != null) {
					channelBean = cb;
				}

			}
		}
	}

	@Override
	public void refreshView() {
		// Fields from the stored record are copied onto the current object, so references held
		// elsewhere stay valid.
		if (channelBean != null) {
			ChannelBean cb = ManagerFactory.getChannelManager()
					.getChannelBeanByMacNum(channelBean.getDeviceMac(),
							channelBean.getChannelNumber());
			if (cb != null) {
				channelBean.setIconSn(cb.getIconSn());
				channelBean.setChannelNickName(cb.getChannelNickName());
				channelBean.setChannelState(cb.getChannelState());
				channelBean.setStateTime(cb.getStateTime());
			}

			// State 1 counts as open: the spinner stops at once, any pending request is cleared,
			// and the result is saved.
			if(channelBean.getChannelState() == 1) {

				switchIcon.setImageResource(R.mipmap.doorlock_open);
				switchBtn.setImageResource(R.mipmap.detail_doorlock_open);
				mHandler.sendEmptyMessage(1);

				receiveText.setVisibility(View.GONE);
				if(channelBean.getStateTime() != 0) {
					LogUtils.e(TAG, "门已经开启，无需再次请求开锁了。");
				}
				channelBean.setStateTime(0);
				ManagerFactory.getChannelManager().update(channelBean);
			} else {
				switchIcon.setImageResource(R.mipmap.doorlock_close);
				switchBtn.setImageResource(R.mipmap.detail_doorlock_off);
			}

			// A positive time starts or continues the countdown; any other value is normalised to
			// 0, hidden and saved, so each refresh writes to the database.
			if(channelBean.getStateTime() > 0) {
				countDownTime();
			} else {
				channelBean.setStateTime(0);
				receiveText.setVisibility(View.GONE);
				ManagerFactory.getChannelManager().update(channelBean);
			}

			// The title is taken from the stored nickname only when the lookup succeeded.
			if (channelBean != null && cb != null) {
				setTitle(cb.getChannelNickName());
			}



		}
	}

	@Override
	public void readMsg(Object msg) {

		try {

			// Both decoders see every message, and each listener acts only on data whose MAC and
			// channel number match this screen's channel.
			DoorController.openDoorResponse(msg, new DecodeListener() {
				@Override
				public void onSuccess(final Object o) {

					PBOperator.ChannelOperationRequestCS responseS = (PBOperator.ChannelOperationRequestCS)o;

					if (channelBean != null) {

						if (responseS.getDeviceMac().equals(channelBean.getDeviceMac())) {
							if (responseS.getDeviceChannel() == channelBean.getChannelNumber()) {
								// The reported state is applied first; when it is open, the
								// request time is cleared and the icon and nickname are taken from
								// the stored record before saving.
								channelBean.setChannelState(responseS.getState());
								if (channelBean.getChannelState() == 1) {
									channelBean.setStateTime(0);
									ChannelBean cb = ManagerFactory.getChannelManager()
											.getChannelBeanByMacNum(channelBean.getDeviceMac(),
													channelBean.getChannelNumber());
									if (cb != null) {
										channelBean.setIconSn(cb.getIconSn());
										channelBean.setChannelNickName(cb.getChannelNickName());
									}

									ManagerFactory.getChannelManager().update(channelBean);

								}
							}

						}

					}
					refreshView();
				}

				@Override
				public void onError(Object o) {

				}
			});

			DoorController.receiveOpenDoorResponse(msg, new DecodeListener() {


				@Override
				public void onSuccess(Object o) {
					PBMessage.RemoteUnlockRequestS responseS = (PBMessage.RemoteUnlockRequestS) o;
					if(channelBean != null) {
						if(responseS.getMac().equals(channelBean.getDeviceMac()) && responseS.getChannel() == channelBean.getChannelNumber()) {
							// The timestamp in the unlock request becomes stateTime, which the
							// countdown then reads as seconds remaining.
							channelBean.setStateTime(responseS.getTimestamp());
						}

					}

					// A positive time shows the text and starts ticking; otherwise the spinner is
					// stopped.
					if (channelBean.getStateTime() > 0) {
						receiveText.setVisibility(View.VISIBLE);
						receiveText.setText("请求开门" + channelBean.getStateTime() + "秒");
						countDownTime();
					} else {
						receiveText.setVisibility(View.GONE);
						stopAnimation();
					}

					refreshView();
				}

				@Override
				public void onError(Object o) {

				}
			});

			// After both decoders have run, the bean is reloaded from the database and the view is
			// redrawn.
			updateChannelBean();
			refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}

/*
 * Waits for a remote device to send back a learned infrared code, then opens the screen for the
 * remote model that code matches. The caller must call setChooseRemote and setCurChannelBean
 * before the view is created. Once the view exists, the fragment registers as a UDP read listener
 * and raises MainActivity.isMatchingFrag. readMsg hands each message to
 * UdpController.intoLearingResponse with a listener that handles learning status and learned
 * codes. A learned code from the current channel's MAC, arriving while the flag is set, is matched
 * according to the remote type and passed to a model-switch fragment. Back and cancel both clear
 * the flag and send a learning-off command to the device.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.udp.CoreUdpReadListener;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchData;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchDataProjector;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchDataTV;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.udp.UdpMsgListener;
import com.pelsatra.ruicher.util.StringUtil;

import java.net.InetSocketAddress;
import java.sql.SQLException;

import roboguice.inject.InjectView;

public class FragMatching extends BaseFragment implements CoreUdpReadListener {
	/**
	 * The brand-level remote the user picked. It must be set before onCoreViewCreated, which
	 * dereferences it. It is later reloaded from MainActivity.chooseRemote and may be replaced by
	 * the database row that matches the code.
	 */
	private RcRemoteBean chooseRemote;
	@InjectView(R.id.frag_matching_dsc_text)
	private TextView dscText;
	/**
	 * The device whose MAC must match incoming messages. It must be non-null before back, cancel
	 * or any learned-code callback.
	 */
	private ChannelBean curChannelBean;
	/**
	 * Time in milliseconds of the last navigation that showFrag accepted. It is used to drop
	 * repeats within one second.
	 */
	long lastShowFragTime = 0;

	public FragMatching() {

	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// With a null parent, the view is not attached here; the framework attaches the returned
		// view to the container.
		view = inflater.inflate(R.layout.frag_matching, null);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.zhinengpipei));
		LogUtils.e(TAG, "品牌  type=" + chooseRemote.getRemoteType() + " name="
				+ chooseRemote.getRemoteName());
		// Publishes the selection in a static field, because the learned-code callback reads the
		// remote from there later, on the UI thread.
		MainActivity.chooseRemote = chooseRemote;
		setTitleLeftVisiable(true, "返回",
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, "", null);
		dscText.setText(Html
				.fromHtml(getResources().getString(R.string.choose_model_dsc)));
		// From here on, every UDP message reaches readMsg until onDestroyView removes this
		// listener.
		CoreUdpUtil.addReadListener(this);
		// Learned codes are accepted only while this flag is true.
		MainActivity.isMatchingFrag = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		// Clears the flag before sending learning-off, so a code that arrives after cancel fails
		// the flag check and is dropped.
		case R.id.frag_matching_cancel_btn:
			MainActivity.isMatchingFrag = false;
			UdpController.send2InfraredLearning(curChannelBean.getDeviceMac(),
					false, 1);
			back2LastFrag(null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Same cleanup as the cancel button. The title's left button also reaches this method.
		MainActivity.isMatchingFrag = false;
		UdpController.send2InfraredLearning(curChannelBean.getDeviceMac(),
				false, 1);
		return super.onBack();
	}

	@Override
	public void onDestroyView() {
		// Pairs with addReadListener in onCoreViewCreated. Without this call, the destroyed
		// fragment would keep receiving UDP messages.
		CoreUdpUtil.removeReadListener(this);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so mContext.getString works for the title. It is cleared again in onDetach.
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	@Override
	public void showFrag(BaseFragment frag) {
		// Runs even for a call the debounce drops, so the progress dialog shown in readMsg is
		// always dismissed.
		closeProgressAllDialog();
		// Debounce example: if a call is accepted at 5000 ms, a call at 5600 ms is dropped (600 <
		// 1000), and a call at 6000 ms is accepted.
		if (System.currentTimeMillis() - lastShowFragTime < 1000) {
			LogUtils.e(TAG, "重复的跳转界面不执行");
		} else {
			lastShowFragTime = System.currentTimeMillis();
			LogUtils.e(TAG, "学习到已经开始跳转界面：" + frag.getClass());
			// Prefers the fragment's own activity and falls back to RuicherManager.currentActivity
			// once detached. If neither is a BaseFragmentActivity, the call only logs.
			if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
				BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
				activity.showFragPage(frag);
			} else {
				Activity activity = RuicherManager.currentActivity();
				if (activity != null
						&& activity instanceof BaseFragmentActivity) {
					BaseFragmentActivity activity2 = (BaseFragmentActivity) activity;
					activity2.showFragPage(frag);
				} else {
					LogUtils.e(TAG, "getActivity() = " + getActivity()
							+ " activity = " + activity);
				}
			}
		}

	}

	@Override
	public void readMsg(Object msg, InetSocketAddress address) {
		try {
			// Every UDP message is offered here. Any exception from parsing or handling is caught
			// and printed, so it does not propagate back to the UDP reader.
			UdpController.intoLearingResponse(msg, address,
					new UdpMsgListener() {

						@Override
						public void receiveLearningStatus(String mac,
								final boolean isInto) {
							// Both MACs are upper-cased, so case differences do not matter. A null
							// MAC is ignored.
							if (mac != null
									&& curChannelBean.getDeviceMac()
											.toUpperCase()
											.equals(mac.toUpperCase())) {

								if (isInto) {
									LsToast.show(RuicherApplication.getInstance().getString(R.string.jinruxuexizuhangtai));
								} else {
									LsToast.show(RuicherApplication.getInstance().getString(R.string.tuichuxuexizhuangtai));
								}

							}
						}

						@Override
						public void LearningContext(String mac,
								final byte[] context) {
							
							final MainActivity mainActivity = (MainActivity) RuicherManager
									.getActivity(MainActivity.class);
							// The flag and MAC checks keep codes from other devices, and codes
							// arriving after back or cancel, from starting a match.
							if (MainActivity.isMatchingFrag && mac != null
									&& curChannelBean.getDeviceMac()
											.toUpperCase()
											.equals(mac.toUpperCase())) {
								// The work is posted to MainActivity's UI thread because it shows
								// a dialog and changes fragments.
								mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Cleared first, so later learned codes fail the outer
										// flag check and one session yields a single match.
										MainActivity.isMatchingFrag = false;
										// Builds a bracketed list of signed byte values for the
										// console. For example, the bytes 0x01 and 0xFF give
										// "[1,-1,]".
										String str = "[";
										for (byte b : context) {
											str = str + (int) b; // 容易出现-128-+127，哪里需要负数？？
											
											str = str + ",";
										}
										str = str + "]";
										System.out.println(str);

										// Reloads from the static field set in onCoreViewCreated.
										chooseRemote = MainActivity.chooseRemote;

										// 根据品牌型号区分是什么 电视  空调 还是其他电器
										LogUtils.e(FragMatching.this.TAG, "模式"+"  type=" + chooseRemote.getRemoteType() + " name="
												+ chooseRemote.getRemoteName());
										// This dialog is closed by closeProgressAllDialog at the
										// start of showFrag.
										showProgressDialog();
									// Dispatch by remote type. Type 1 uses MatchData on the hex
									// string alone, skips the database lookup and opens
									// FragSwitchModel. Type 2 uses MatchDataTV with name and type
									// and opens FragSwitchModelTv. Type 6 uses MatchDataProjector
									// and opens FragSwitchModelProjector. Any other type uses
									// MatchDataTV and opens FragSwitchModelIPTv.
									if (chooseRemote.getRemoteType()==1) {
										int codeId = MatchData
												.matchingCode(StringUtil
														.bytesToHexString(context));
										FragSwitchModel fragSwitchModel = new FragSwitchModel();
										Bundle bundle = new Bundle();
										bundle.putSerializable("remoteBean",
												chooseRemote);
										bundle.putSerializable("channelBean",
												curChannelBean);
										// Every branch passes the same three keys, "remoteBean",
										// "channelBean" and "code", to the next fragment.
										bundle.putSerializable("code", codeId);
										fragSwitchModel.setArguments(bundle);
										showFrag(fragSwitchModel);
									}else if (chooseRemote.getRemoteType()==2) {
										String dianshi=StringUtil
												.bytesToHexString(context);
										LogUtils.e(FragMatching.this.TAG, "电视学到到码："+dianshi);
										
										int codeId = MatchDataTV
												.matchingCode(StringUtil
														.bytesToHexString(context),chooseRemote.getRemoteName(),chooseRemote.getRemoteType());
										LogUtils.e(FragMatching.this.TAG, "电视学到到code："+codeId);
										
										// The matched code is used as a primary key. If a row
										// exists, it replaces chooseRemote so the next screen gets
										// the specific model. With no row, or on SQLException, the
										// brand-level selection is kept.
										try {
											RcRemoteBean singleRemote = ManagerFactory
													.getRcRemoteManager()
													.getDao().queryForId(codeId);
											if(singleRemote!=null) {
												chooseRemote = singleRemote;
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
										FragSwitchModelTv fragSwitchModel = new FragSwitchModelTv();
										Bundle bundle = new Bundle();
										bundle.putSerializable("remoteBean",
												chooseRemote);
										bundle.putSerializable("channelBean",
												curChannelBean);
										bundle.putSerializable("code", codeId);
										fragSwitchModel.setArguments(bundle);
										showFrag(fragSwitchModel);
									}else if (chooseRemote.getRemoteType()==6) {
										String dianshi=StringUtil
												.bytesToHexString(context);
										LogUtils.e(FragMatching.this.TAG, "投影仪到码："+dianshi);
										
										int codeId = MatchDataProjector
												.matchingCode(StringUtil
														.bytesToHexString(context),chooseRemote.getRemoteName(),chooseRemote.getRemoteType());
										LogUtils.e(FragMatching.this.TAG, "投影仪code："+codeId);
										
										// Same lookup as the TV branch, but this branch catches
										// any Exception, not only SQLException.
										try {
											RcRemoteBean singleRemote = ManagerFactory
													.getRcRemoteManager()
													.getDao().queryForId(codeId);
											if(singleRemote!=null) {
												chooseRemote = singleRemote;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										FragSwitchModelProjector fragSwitchModel = new FragSwitchModelProjector();
										Bundle bundle = new Bundle();
										bundle.putSerializable("remoteBean",
												chooseRemote);
										bundle.putSerializable("channelBean",
												curChannelBean);
										bundle.putSerializable("code", codeId);
										fragSwitchModel.setArguments(bundle);
										showFrag(fragSwitchModel);
									}else {
										String dianshi=StringUtil
												.bytesToHexString(context);
										LogUtils.e(FragMatching.this.TAG, "电视学到到码："+dianshi);
										
										int codeId = MatchDataTV
												.matchingCode(StringUtil
														.bytesToHexString(context),chooseRemote.getRemoteName(),chooseRemote.getRemoteType());
										LogUtils.e(FragMatching.this.TAG, "电视学到到code："+codeId);
										
										try {
											RcRemoteBean singleRemote = ManagerFactory
													.getRcRemoteManager()
													.getDao().queryForId(codeId);
											if(singleRemote!=null) {
												chooseRemote = singleRemote;
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
										FragSwitchModelIPTv fragSwitchModel = new FragSwitchModelIPTv();
										Bundle bundle = new Bundle();
										bundle.putSerializable("remoteBean",
												chooseRemote);
										bundle.putSerializable("channelBean",
												curChannelBean);
										bundle.putSerializable("code", codeId);
										fragSwitchModel.setArguments(bundle);
										showFrag(fragSwitchModel);
									}
										
									}
								});
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RcRemoteBean getChooseRemote() {
		return chooseRemote;
	}

	/**
	 * Must be called before the view is created; see the chooseRemote field.
	 */
	public void setChooseRemote(RcRemoteBean chooseRemote) {
		this.chooseRemote = chooseRemote;
	}

	public ChannelBean getCurChannelBean() {
		return curChannelBean;
	}

	/**
	 * Must be called before the user can press back or cancel or a learned code arrives, since
	 * those paths read the device MAC.
	 */
	public void setCurChannelBean(ChannelBean curChannelBean) {
		this.curChannelBean = curChannelBean;
	}
	
}

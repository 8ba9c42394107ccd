/*
 * Pressing start checks for an SSID, cancels any running round, resets the counter and shows the
 * progress dialog. sendTask then ticks each second, raising the progress and sending one broadcast
 * on a new thread. Cancel, back and a reply all go through stopConfig; a timeout clears
 * configuring itself and simply posts no further tick.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.onekey;

import android.net.DhcpInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.dialog.OneKeyConfigDialog;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.WifiUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * One-key Wi-Fi configuration: the network name and password go out as plain text
 * "ssid\npassword" to the LAN broadcast address on ONE_KEY_CONFIG_PORT once a second, for up to
 * 60 s. A device that took them answers from that port with its MAC as plain text, which
 * MainActivity hands to readMsg.
 */
public class FragOneKey extends BaseFragment {
	private static final int MAX_SECONDS = 60;

	private EditText ssidEdit;
	private EditText pwdEdit;
	private Button startBtn;
	private OneKeyConfigDialog dialog;
	/**
	 * A Handler made with no arguments binds to the looper of the thread that creates the
	 * fragment, and sendTask runs there.
	 */
	private Handler handler = new Handler();
	private int seconds;
	/**
	 * True only while a round is running; readMsg drops replies when it is false, so late answers
	 * after a timeout or cancel are ignored.
	 */
	private boolean configuring = false;

	private Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			// Counted before the check, so sends happen on ticks 1 to 60 and tick 61 ends the
			// round; for example, tick 30 shows 30 * 100 / 60 = 50.
			seconds++;
			dialog.setProgress(seconds * 100 / MAX_SECONDS);
			if (seconds > MAX_SECONDS) {
				configuring = false;
				dialog.setStatus(OneKeyConfigDialog.FAIL);
				return;
			}
			send();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(inflater.getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(inflater.inflate(R.layout.layout_app_title, view, false));
		int padding = LsViewUtil.dip2px(inflater.getContext(), 16);
		LinearLayout body = new LinearLayout(inflater.getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(padding, padding, padding, padding);
		ssidEdit = new EditText(inflater.getContext());
		ssidEdit.setHint("WiFi名称");
		ssidEdit.setSingleLine(true);
		body.addView(ssidEdit);
		pwdEdit = new EditText(inflater.getContext());
		pwdEdit.setHint("WiFi密码");
		pwdEdit.setSingleLine(true);
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		body.addView(pwdEdit);
		startBtn = new Button(inflater.getContext());
		startBtn.setText("开始配置");
		startBtn.setOnClickListener(this);
		body.addView(startBtn);
		view.addView(body);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.wifiyijianpeizhi));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		ssidEdit.setText(WifiUtils.getCurWifiSSID());
		dialog = new OneKeyConfigDialog(mContext);
		dialog.setListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == startBtn) {
			startConfig();
			return;
		}
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.dialog_one_key_config_fail_re_config:
			startConfig();
			break;
		case R.id.dialog_one_key_config_ing_cancel:
		case R.id.dialog_one_key_config_fail_cancel:
			stopConfig();
			dialog.dismiss();
			break;
		case R.id.dialog_one_key_config_ok_confirm:
			dialog.dismiss();
			onBack();
			break;
		}
	}

	private void startConfig() {
		if (ssidEdit.getText().toString().trim().length() == 0) {
			LsToast.show("请输入WiFi名称");
			return;
		}
		// Removes any pending tick first, so a retry from the fail dialog does not run two
		// sendTask chains at once.
		stopConfig();
		seconds = 0;
		configuring = true;
		dialog.setProgress(0);
		dialog.setStatus(OneKeyConfigDialog.ING);
		dialog.show();
		// post rather than postDelayed, so the first packet goes out at once.
		handler.post(sendTask);
	}

	private void stopConfig() {
		configuring = false;
		handler.removeCallbacks(sendTask);
	}

	private void send() {
		// Read on the handler thread before the worker starts, so the worker never touches the
		// views.
		final String text = ssidEdit.getText().toString().trim() + "\n" + pwdEdit.getText().toString();
		// A fresh thread for each send, because Android forbids network calls on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					CoreUdpUtil.sendMsg(text.getBytes("UTF-8"),
							new InetSocketAddress(getBroadcastAddress(), RuicherConfig.ONE_KEY_CONFIG_PORT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The broadcast address of the Wi-Fi network the phone is on (DhcpInfo holds it little-endian). */
	private static InetAddress getBroadcastAddress() throws Exception {
		DhcpInfo dhcp = WifiUtils.getWifiManager().getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			// k = 0 takes the low byte, which holds the first octet, so quads comes out in network
			// order.
			quads[k] = (byte) ((broadcast >> (k * 8)) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

	/** The device's answer: its MAC as plain text. */
	@Override
	public void readMsg(Object msg, InetSocketAddress address) {
		if (!configuring || !(msg instanceof byte[])) {
			return;
		}
		// Decoded with the platform default charset, and trimmed to drop line ends or spaces
		// around the MAC.
		String mac = new String((byte[]) msg).trim();
		LogUtils.e(TAG, "一键配置回复：" + mac + " " + address);
		stopConfig();
		dialog.setMacText(mac);
		dialog.setStatus(OneKeyConfigDialog.OK);
	}

	@Override
	public boolean onBack() {
		// Stops the ticks even when the dialog is closed; dialog is null only before
		// onCoreViewCreated has run.
		stopConfig();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		return super.onBack();
	}
}

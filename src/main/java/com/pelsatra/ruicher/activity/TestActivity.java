/*
 * Manual test screen with three buttons. One initializes HiChipSDK and logs the outcome. One
 * starts a smart Wi-Fi configuration and a HiSinVoiceData transmission with the same SSID and
 * password. The third stops both, and finish calls stop as well.
 */
package com.pelsatra.ruicher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hichip.sdk.HiChipSDK;
import com.hichip.tools.HiSinVoiceData;
import com.hichip.tools.HiSmartWifiSet;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;

public class TestActivity extends Activity implements View.OnClickListener  {
	public static String TAG = "MainActivity";
	private Button btnSdk;
	private Button btnStop;
	private Button btnConfig;
	private HiSinVoiceData sv;
	/**
	 * True between config and the next stop; it guards the stopSinVoice call so sv is stopped only
	 * after it was started.
	 */
	private boolean noice=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		sv=new HiSinVoiceData(this);
		btnSdk = (Button) findViewById(R.id.button_sdk);
		btnConfig=(Button) findViewById(R.id.button_config);
		btnStop=(Button) findViewById(R.id.button_stop);
		btnSdk.setOnClickListener(this);
		btnConfig.setOnClickListener(this);
		btnStop.setOnClickListener(this);
	}
	
	public void initSdk(){
		HiChipSDK.init(new HiChipSDK.HiChipInitCallback() {
			
			@Override
			public void onSuccess() {
				LogUtils.e(TAG, "摄像头初始化成功！");

			}
			
			@Override
			public void onFali(int code, int detail) {
				LogUtils.e(TAG, "摄像头初始化失败！！！");

			}
		});
	}
	
	public void config(){
		String ssid="example-ssid";
		String pwd="YOUR_WIFI_PASSWORD";
		HiSmartWifiSet.HiStartSmartConnection(ssid, pwd, (byte) 4);
		sv.setValue(ssid, pwd);
		sv.startSinVoice();
		noice=true;
	}
	
	public void stop(){
		// The smart connection is stopped every time, even if config never ran.
		HiSmartWifiSet.HiStopSmartConnection();
		if(noice){
			noice=false;
			sv.stopSinVoice();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_sdk:
			initSdk();
			break;
		case R.id.button_config:
			config();
			break;
		case R.id.button_stop:
			stop();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void finish() {
		// Ends any running configuration when the screen closes.
		stop();
		super.finish();
	}
}

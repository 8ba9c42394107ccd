package com.pelsatra.ruicher.devices2;

import android.widget.TextView;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;

import org.junit.After;
import org.junit.Before;

import Common.PBMessage;
import standin.server.Http;

/** Logs in with devices on the server and opens their detail pages through the control tab's tiles. */
public abstract class DevTestBase extends AppTestBase {
	Http http = new Http();

	/** The tiles ask zrHost which channels need the paper page first: none here. */
	@Before
	public void startHttp() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	void account() {
		server.addAccount("86", PHONE, PASSWORD);
	}

	/** A one-channel device of the account, named as its tile. */
	PBMessage.Channel.Builder device(String mac, int clas, String name) {
		return server.addDevice(PHONE, mac, clas, name).getChannelListBuilder(0);
	}

	String text(Object page, String field) throws Exception {
		return ((TextView) get(page, field)).getText().toString();
	}
}

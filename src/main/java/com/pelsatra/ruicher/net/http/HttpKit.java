package com.pelsatra.ruicher.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.fragment.web.FragWebPaper;

import java.util.HashSet;
import java.util.Set;

/**
 * HTTP calls to the booking service (RuicherConfig.zrHost), including the admission check: a
 * channel on the admission list (POST zrHost/screen/zrList, data = [{"mac","channelNum"}]) may be
 * used only after its quiz page (FragWebPaper) is passed.
 */
public class HttpKit {
	/** "MAC_channel" of the channels that need the quiz; null until the list has been loaded. */
	private static Set<String> zrList;

	public static void post(CoreRequestParams params, String url, CoreBaseListener listener) {
		CoreHttpUtil.post(params, url, listener);
	}

	/** Loads the admission list of the current account. */
	public static void checkList(BaseFragment frag) {
		loadList(null);
	}

	/**
	 * Lets the action run (onComplete) when the channel needs no quiz; otherwise opens the quiz,
	 * which answers through the listener. Without a list the action does not run (onError).
	 */
	public static void checkZr(final BaseFragment frag, final ControlModel cm, final CoreBaseListener listener) {
		if (zrList == null) {
			loadList(new CoreBaseListener() {
				@Override
				public void onComplete(String context) {
					checkZr(frag, cm, listener);
				}

				@Override
				public void onError(String err) {
					listener.onError(err);
				}
			});
			return;
		}
		if (cm.getBean() instanceof ChannelBean) {
			ChannelBean channel = (ChannelBean) cm.getBean();
			if (zrList.contains(key(channel.getDeviceMac(), channel.getChannelNumber()))) {
				FragWebPaper paper = new FragWebPaper();
				paper.setControlModel(cm);
				paper.setClazz(channel.getDeviceclas());
				paper.setBaseListener(listener);
				frag.showFrag(paper);
				return;
			}
		}
		listener.onComplete("");
	}

	private static String key(String mac, int channel) {
		return (mac == null ? "" : mac.toUpperCase()) + "_" + channel;
	}

	private static void loadList(final CoreBaseListener listener) {
		CoreRequestParams params = new CoreRequestParams();
		params.put("acctid", UserManager.getAcctid() + "");
		post(params, RuicherConfig.zrHost + "/screen/zrList", new CoreBaseListener() {
			@Override
			public void onComplete(String context) {
				try {
					Gson gson = new Gson();
					RJ rs = gson.fromJson(context, RJ.class);
					if (!rs.isOk()) {
						if (listener != null) listener.onError(rs.getMsg());
						return;
					}
					Set<String> set = new HashSet<String>();
					JsonArray ja = gson.fromJson(gson.toJson(rs.getData()), JsonArray.class);
					for (JsonElement je : ja) {
						JsonObject jo = je.getAsJsonObject();
						set.add(key(jo.get("mac").getAsString(), jo.get("channelNum").getAsInt()));
					}
					zrList = set;
					if (listener != null) listener.onComplete(context);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) listener.onError("准入列表获取失败");
				}
			}

			@Override
			public void onError(String err) {
				if (listener != null) listener.onError(err);
			}
		});
	}
}

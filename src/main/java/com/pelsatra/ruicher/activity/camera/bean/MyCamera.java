package com.pelsatra.ruicher.activity.camera.bean;

import android.content.Context;

import com.hichip.control.HiCamera;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A camera v1 (device class 122): the SDK session plus the state the camera pages keep for it.
 */
public class MyCamera extends HiCamera {
	/** Set by the control page from the session state (true once logged in). */
	public boolean mIsConnect = false;
	private String nikeName;
	private long groupId;
	private int alarmState;
	private int pushState;
	private int videoQuality;
	private boolean emailStatus;
	private String emailText;

	public interface OnBindPushResult {
		void onBindSuccess(MyCamera camera);

		void onBindFail(MyCamera camera);

		void onUnBindSuccess(MyCamera camera);

		void onUnBindFail(MyCamera camera);
	}

	public MyCamera(String nikeName, String uid, String username, String password) {
		super(uid, username, password);
		this.nikeName = nikeName;
	}

	/** Makes this the camera of its uid in HiDataValue.CameraList. */
	public void saveInCameraList() {
		synchronized (HiDataValue.CameraList) {
			Iterator<MyCamera> it = HiDataValue.CameraList.iterator();
			while (it.hasNext()) {
				if (it.next().getUid().equals(getUid())) {
					it.remove();
				}
			}
			HiDataValue.CameraList.add(this);
		}
	}

	/** The camera of this uid in HiDataValue.CameraList, or null. */
	public static MyCamera findInCameraList(String uid) {
		synchronized (HiDataValue.CameraList) {
			for (MyCamera camera : HiDataValue.CameraList) {
				if (camera.getUid().equals(uid)) {
					return camera;
				}
			}
		}
		return null;
	}

	/**
	 * Binds (or unbinds) the camera's alarm push to this phone's push token. There is no push
	 * cloud beside the push SDK, so this needs only the token.
	 */
	public void bindPushState(boolean bind, OnBindPushResult result) {
		if (HiDataValue.XGToken == null) {
			if (bind) {
				result.onBindFail(this);
			} else {
				result.onUnBindFail(this);
			}
		} else if (bind) {
			result.onBindSuccess(this);
		} else {
			result.onUnBindSuccess(this);
		}
	}

	/** Writes the camera's password to its channel rows (the control page reconnects with those). */
	public void updateInDatabase(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceMac", getUid());
		for (ChannelBean bean : ManagerFactory.getChannelManager().getListByParams(params)) {
			bean.setPassword(getPassword());
			ManagerFactory.getChannelManager().update(bean);
		}
	}

	public void saveInDatabase(Context context) {
		updateInDatabase(context);
	}

	public String getNikeName() {
		return nikeName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
	}

	public int getPushState() {
		return pushState;
	}

	public void setPushState(int pushState) {
		this.pushState = pushState;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public void setEmailStatus(boolean emailStatus) {
		this.emailStatus = emailStatus;
	}

	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}
}

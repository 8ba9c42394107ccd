/*
 * Checks three rules the settings jobs rely on, without any UI: how Utils.getOperationDsc turns a
 * log Record into text, how the SetController and TabControlController reply decoders report
 * through a DecodeListener, and how plan replies change the local plan table. Each reply is fed as
 * a frame built from the message's full type name and bytes. The Result listener records whichever
 * callback fires.
 */
package com.pelsatra.ruicher.settings;

import static org.junit.Assert.*;

import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.controller.TabControlController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import Common.PBMessage;
import com.google.protobuf.Message;

/** The rules under the settings jobs: log texts, reply decoding and the local timer rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	/**
	 * Sets each Record field only when it is given, so a negative op or a null info or nick leaves
	 * that field unset. It then renders the Record for device class 11 named 插座, so the cases can
	 * tell an unset field from a set one.
	 */
	static String log(int op, String info, String nick) {
		PBMessage.Record.Builder r = PBMessage.Record.newBuilder();
		if (op >= 0) {
			r.setOperation(op);
		}
		if (info != null) {
			r.setInfo(info);
		}
		if (nick != null) {
			r.setNickname(nick);
		}
		return Utils.getOperationDsc(11, "插座", r.build());
	}

	@Test
	public void logTexts() {
		// The same operation gives different texts depending on info and nickname: operation 1
		// uses the card wording with info 2 and no nickname, gives 打开 激光 with info 3, and gives
		// the [1234] wording with info 1234.
		assertEquals(" [插座] 被关闭", log(0, "1", "张三"));
		assertEquals("用户刷卡打开 [插座] ", log(1, "2", null));
		assertEquals(" [张三] 打开 激光", log(1, "3", "张三"));
		assertEquals(" [张三] 切换 旋转轴", log(0, "4", "张三"));
		assertEquals(" [张三] 使用 [1234] 开启设备", log(1, "1234", "张三"));
		assertEquals(" [张三] 关闭 [插座] ", log(0, null, "张三"));
		assertEquals(" [插座] ", log(-1, null, null));
		assertEquals(" [张三] 忽略 [早安] 定时任务", log(5, "早安", "张三"));
		assertEquals(" [张三] 修改名称为 [台灯] ", log(7, "台灯", "张三"));
		assertEquals("[张三]设置临时密码", log(115, null, "张三"));
		// operation 3 without a nickname writes nothing of its own: the raw fields are joined
		assertEquals("早安operation[3] ", log(3, "早安", null));
		// no branch of its own: named through the operation table
		assertEquals("张三 对 插座 执行了 停止 操作", log(2, null, "张三"));
		// An operation outside the table, here 300, falls back to the name 未知操作 inside the same
		// sentence.
		assertEquals("张三 对 插座 执行了 未知操作 操作", log(300, null, "张三"));
	}

	/**
	 * Wraps a message the way a reply decoder expects it: ProtoUtil.getProtoPackage gets the full
	 * type name, such as Common.ModifyDeviceChannelRequestCS, and the serialized bytes.
	 */
	static byte[] frame(Message m) {
		return ProtoUtil.getProtoPackage(m.getDescriptorForType().getFullName(), m.toByteArray());
	}

	/**
	 * Keeps the value each callback received. onSuccess stores an empty string for null, so a
	 * success without payload is still non-null, and both fields null means no call was made.
	 */
	static class Result implements DecodeListener {
		Object ok, err;

		public void onSuccess(Object o) {
			ok = o == null ? "" : o;
		}

		public void onError(Object o) {
			err = o;
		}
	}

	@Test
	public void repliesWithoutTarget() {
		Result r = new Result();
		// Neither request carries a device mac, so each decoder reports the missing-mac message
		// through onError.
		SetController.modifyDeviceChannelResponse(frame(PBMessage.ModifyDeviceChannelRequestCS.newBuilder()
				.setChannelName("台灯").build()), r);
		assertEquals("服务端没有返回设备mac地址", r.err);
		r = new Result();
		SetController.modifyDeviceGroupResponse(frame(PBMessage.ModifyDeviceGroupRequestCS.newBuilder()
				.setNewGroupId(2).build()), r);
		assertEquals("服务端没有返回设备mac地址", r.err);
		// another message is not this decoder's: no call at all
		r = new Result();
		SetController.modifyDeviceGroupResponse(frame(PBMessage.SetNoticeFlagRequestCS.newBuilder().build()), r);
		assertNull(r.ok);
		assertNull(r.err);
	}

	/**
	 * Reads the local plan rows for infrared id 5; the anonymous HashMap subclass fills its single
	 * query parameter in its initializer.
	 */
	static List<PlanBean> plans() throws Exception {
		return ManagerFactory.getPlanManager().getListByParams(new java.util.HashMap<String, Object>() {
			{
				put("infraredId", 5L);
			}
		});
	}

	@Test
	public void remotePlanRows() throws Exception {
		// The builder is reused, so each later frame keeps the earlier fields and changes only the
		// one it sets.
		PBMessage.ModifyPlanRequestCS.Builder p = PBMessage.ModifyPlanRequestCS.newBuilder().setInfraredId(5)
				.setPlanName("早安").setType(6).setPlanType(2).setStartHour(7);
		Result r = new Result();
		TabControlController.addPlanResponse(frame(p.build()), r);
		// the echo of an edit replaces the row of the same name; another name adds one
		TabControlController.addPlanResponse(frame(p.setStartHour(8).build()), r);
		TabControlController.addPlanResponse(frame(p.setPlanName("晚安").build()), r);
		// Three replies leave two rows: 早安 at hour 7 was replaced by 早安 at hour 8, and 晚安 was
		// added.
		assertEquals(2, plans().size());
		assertEquals(8, ManagerFactory.getPlanManager().getPlanBean(0, null, 0, 5, "早安").getStartHour());
		r = new Result();
		TabControlController.passPlanResponse(frame(PBMessage.PassPlanRequestCS.newBuilder().setInfraredId(5)
				.setPlanName("午安").setPlanPass(1).build()), r);
		// No row named 午安 exists, so the pass reply reports 修改失败 through onError.
		assertEquals("修改失败", r.err);
		r = new Result();
		TabControlController.passPlanResponse(frame(PBMessage.PassPlanRequestCS.newBuilder().setInfraredId(5)
				.setPlanName("早安").setPlanPass(1).build()), r);
		assertNotNull(r.ok);
		assertEquals(1, ManagerFactory.getPlanManager().getPlanBean(0, null, 0, 5, "早安").getPlanPass());
		// The delete goes through the old listener r; the asserts after it read the plan table,
		// not the listener.
		TabControlController.delPlanResponse(frame(PBMessage.DeletePlanRequestCS.newBuilder().setInfraredId(5)
				.setPlanName("早安").build()), r);
		assertEquals(1, plans().size());
		assertEquals("晚安", plans().get(0).getPlanName());
	}
}

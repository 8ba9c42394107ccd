/*
 * Writes groups, channels, plans and custom keys through the ManagerFactory managers, then checks
 * the lookups made on them. Each test stores its beans first and then queries them: the current
 * group by a saved preference id, a channel by mac and number, a duplicate plan name per mac and
 * channel, and a remote's keys filtered by cid and sorted by index.
 */
package com.pelsatra.ruicher.database;

import static org.junit.Assert.*;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.PlanBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The managers' queries as the pages use them. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@Test
	public void currentGroupFallsBackToTheDefaultHome() {
		GroupBean office = new GroupBean();
		office.setGroupId(7L);
		office.setGroupName("办公室");
		GroupBean home = new GroupBean();
		home.setGroupId(5L);
		home.setGroupName("我的房屋");
		ManagerFactory.getGroupManager().addOrUpdate(office);
		ManagerFactory.getGroupManager().addOrUpdate(home);
		// The id 99 matches neither stored group, yet getCurGroup still returns the one with id 5;
		// saving 7 afterwards selects 办公室 instead.
		PreferenceUtil.putLong("curGroupId", 99L);
		assertEquals(5L, ManagerFactory.getGroupManager().getCurGroup().getGroupId());
		PreferenceUtil.putLong("curGroupId", 7L);
		assertEquals("办公室", ManagerFactory.getGroupManager().getCurGroup().getGroupName());
	}

	@Test
	public void channelsByMacAndNumberAndPlansByDevice() {
		for (int n = 1; n <= 2; n++) {
			ChannelBean c = new ChannelBean();
			c.setDeviceMac("AABB");
			c.setChannelNumber(n);
			c.setChannelNickName("灯" + n);
			ManagerFactory.getChannelManager().add(c);
		}
		assertEquals("灯2", ManagerFactory.getChannelManager().getChannelBeanByMacNum("AABB", 2).getChannelNickName());
		// Only channels 1 and 2 were added, so asking for channel 3 of the same mac yields null.
		assertNull(ManagerFactory.getChannelManager().getChannelBeanByMacNum("AABB", 3));

		PlanBean p = new PlanBean();
		p.setDeviceMac("AABB");
		p.setDeviceChannel(2);
		p.setPlanName("起床");
		ManagerFactory.getPlanManager().addOrUpdate(p);
		// The plan named 起床 on channel 2 makes that name a duplicate there, but not on channel 1
		// of the same mac.
		assertTrue(ManagerFactory.getPlanManager().isDuplicateName(0, "AABB", 2, 0, "起床"));
		assertFalse(ManagerFactory.getPlanManager().isDuplicateName(0, "AABB", 1, 0, "起床"));
	}

	@Test
	public void customKeysOfARemoteInIndexOrder() {
		// The keys are stored out of order (3, 1, 2), so 键1 coming first and 键3 last can only come
		// from the ascending sort on "index".
		for (int i : new int[] { 3, 1, 2 }) {
			CustomKeyBean k = new CustomKeyBean();
			k.setCid(7);
			k.setIndex(i);
			k.setName("键" + i);
			ManagerFactory.getCustomKeyManager().addOrUpdate(k);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cid", 7L);
		List<CustomKeyBean> keys = ManagerFactory.getCustomKeyManager().getListByParams(map, "index", true);
		assertEquals(3, keys.size());
		assertEquals("键1", keys.get(0).getName());
		assertEquals("键3", keys.get(2).getName());
	}
}

/*
 * Robolectric tests of the core library's base rules. A page hosted in a BaseFragmentActivity
 * checks fixed layout ids and view injection. Activity controllers check CoreAppManager's stack.
 * An EmbeddedChannel feeds byte chunks to a CoreTcpHandler and collects the frames its read
 * listeners receive. A BaseManager over an ORMLite entity checks parameter and order queries. The
 * TCP listener is removed after each use so later reads do not reach it.
 */
package com.ixrelix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrelix.core.activity.BaseFragmentActivity;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.tcp.CoreTcpHandler;
import com.ixrelix.core.net.tcp.CoreTcpReadListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.channel.embedded.EmbeddedChannel;
import roboguice.inject.InjectView;

/** The core library's rules that every page rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Its content is a FrameLayout carrying R.id.app_root_view, the container the test adds the
	 * page to.
	 */
	public static class Host extends BaseFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout f = new FrameLayout(this);
			f.setId(R.id.app_root_view);
			setContentView(f);
		}
	}

	/**
	 * In onCoreViewCreated it records whether the injected foot is already the view inflated from
	 * frag_main, which is only true if injection ran first.
	 */
	public static class Page extends BaseFragment {
		@InjectView(R.id.frag_main_foot)
		View foot;
		boolean injectedBeforeCreated;

		@Override
		public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.frag_main, container, false);
		}

		@Override
		public void onCoreViewCreated(View view, Bundle savedInstanceState) {
			injectedBeforeCreated = foot != null && foot == view.findViewById(R.id.frag_main_foot);
		}
	}

	/** A core layout inflates by the fixed id of core R, and @InjectView is filled before onCoreViewCreated. */
	@Test
	public void coreLayoutByFixedIdAndInjection() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Page page = new Page();
		// Executing the pending transactions after the commit runs the page's view creation now,
		// and idling the main looper lets posted work finish before the asserts.
		host.getSupportFragmentManager().beginTransaction().add(R.id.app_root_view, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Pins the layout and string ids to fixed numbers, so renumbered resources fail this test.
		assertEquals(0x7f040091, R.layout.frag_main);
		assertTrue(page.injectedBeforeCreated);
		assertEquals("app_name", host.getResources().getResourceEntryName(0x7f0a007d));
	}

	@Test
	public void activityStackFollowsStartAndFinish() {
		// The counts are relative, so activities already on the stack do not affect the check.
		int before = CoreAppManager.getActivityStack().size();
		ActivityController<Host> a = Robolectric.buildActivity(Host.class).setup();
		ActivityController<Host> b = Robolectric.buildActivity(Host.class).setup();
		assertEquals(before + 2, CoreAppManager.getActivityStack().size());
		assertSame(b.get(), CoreAppManager.currentActivity());
		b.pause().stop().destroy();
		assertSame(a.get(), CoreAppManager.currentActivity());
		// With true, AppExit must finish each remaining activity and leave the stack empty.
		CoreAppManager.AppExit(RuntimeEnvironment.getApplication(), true);
		assertTrue(a.get().isFinishing());
		assertEquals(0, CoreAppManager.getActivityStack().size());
	}

	/** The frames a new CoreTcpHandler hands its read listeners after these reads. */
	private List<byte[]> framesOf(byte[]... reads) {
		final List<byte[]> frames = new ArrayList<byte[]>();
		CoreTcpReadListener l = new CoreTcpReadListener() {
			public void readMsg(Object message) {
				frames.add((byte[]) message);
			}
		};
		CoreTcpUtil.addReadListener(l);
		EmbeddedChannel ch = new EmbeddedChannel(new CoreTcpHandler(RuntimeEnvironment.getApplication()) {
		});
		for (byte[] read : reads) {
			ch.writeInbound(read);
		}
		// Idles the main looper so any delivery posted there reaches the listener before it is
		// removed.
		shadowOf(Looper.getMainLooper()).idle();
		CoreTcpUtil.removeReadListener(l);
		return frames;
	}

	@Test
	public void tcpHandlerReassemblesSplitAndJoinedFrames() {
		// The first four bytes are a little-endian length that counts the whole frame. 6,0,0,0
		// announces 6 bytes, so the first read's 5 bytes wait for the 2 that opens the second
		// read, and the rest, 5,0,0,0,9, is a second 5-byte frame.
		List<byte[]> frames = framesOf(new byte[] { 6, 0, 0, 0, 1 }, new byte[] { 2, 5, 0, 0, 0, 9 });
		assertEquals(2, frames.size());
		assertArrayEquals(new byte[] { 6, 0, 0, 0, 1, 2 }, frames.get(0));
		assertArrayEquals(new byte[] { 5, 0, 0, 0, 9 }, frames.get(1));
	}

	/** A length header split over two reads is joined, and the frame is delivered whole. */
	@Test
	public void tcpHandlerJoinsSplitHeader() {
		List<byte[]> frames = framesOf(new byte[] { 6, 0 }, new byte[] { 0, 0, 1, 2 });
		assertEquals(1, frames.size());
		assertArrayEquals(new byte[] { 6, 0, 0, 0, 1, 2 }, frames.get(0));
	}

	@DatabaseTable(tableName = "t_item")
	public static class Item {
		@DatabaseField(id = true)
		public long id;
		@DatabaseField
		public String name;
		@DatabaseField
		public int sort;

		/**
		 * ORMLite builds objects from rows through this no-argument constructor.
		 */
		public Item() {
		}

		Item(long id, String name, int sort) {
			this.id = id;
			this.name = name;
			this.sort = sort;
		}
	}

	@Test
	public void managerQueriesByParametersAndOrder() throws Exception {
		BaseManager<Item> m = new BaseManager<Item>(RuntimeEnvironment.getApplication(), Item.class);
		List<Item> list = new ArrayList<Item>();
		list.add(new Item(1, "a", 3));
		// A name with a quote and SQL text must be stored and matched only as a literal value.
		list.add(new Item(2, "b'; DROP TABLE t_item;--", 1));
		list.add(new Item(3, "a", 2));
		m.addOrUpdate(list);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("name", "a");
		// Two rows are named a, and true orders them by sort ascending: id 3 (sort 2), then id 1
		// (sort 3).
		List<Item> r = m.getListByParams(p, "sort", true);
		assertEquals(2, r.size());
		assertEquals(3, r.get(0).id);
		p.put("name", "b'; DROP TABLE t_item;--");
		assertEquals(2, m.getListByParams(p).get(0).id);
		// A null parameter map returns every row, so all three rows are still in the table.
		assertEquals(3, m.getListByParams(null).size());
	}
}

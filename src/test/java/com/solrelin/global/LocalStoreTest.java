/*
 * Holds two Robolectric tests of the app's data layer. The first checks that the runtime's
 * application is BaseApplication and that its face map links an emoji key to a drawable. The
 * second drives DBManager for user 1001 through sessions and then chat messages. It checks list
 * order, unread totals, marking a chat read, deletion that keeps the row, and paging of chat
 * messages.
 */
package com.solrelin.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrelin.cls.DBManager;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.SessionList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start (emoji table) and the per-user local chat store. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Test
	public void applicationStartsAndMapsEmojiKeysToDrawables() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BaseApplication);
		assertEquals(Integer.valueOf(R.drawable.smile), BaseApplication.mFaceMap.get("[smile]"));
	}

	@Test
	public void storeKeepsSessionsAndMessages() {
		Context app = RuntimeEnvironment.getApplication();
		// The static store field is cleared before getDB, so this test works on a store fetched
		// for user 1001.
		BaseApplication.db = null;
		DBManager db = BaseApplication.getDB(1001, app);
		db.insertSessionList(app, session("a", 100, 0, 2));
		db.insertSessionList(app, session("b", 300, 0, 1));
		db.insertSessionList(app, session("c", 200, 1, 0));
		List<SessionList> list = db.selectSessionList(0);
		assertEquals("c", list.get(0).getChannel()); // pinned first
		assertEquals("b", list.get(1).getChannel()); // then newest
		assertEquals("a", list.get(2).getChannel());
		// The unread total is the sum of newc: 2 + 1 + 0 = 3. After "a" is marked read it becomes
		// 0 + 1 + 0 = 1.
		assertEquals(3, unread(db));

		db.updateChatRead(app, "a");
		assertEquals(1, unread(db));
		db.deleteSessionListOne(app, "b");
		assertEquals(2, db.selectSessionList(0).size());
		// The deleted session still exists: selecting with 1 lists it, while selecting with 0
		// leaves the two others.
		assertEquals("b", db.selectSessionList(1).get(0).getChannel());

		for (int i = 1; i <= 12; i++) {
			MessageList m = new MessageList();
			m.setMsgid("m" + i);
			m.setChannel("a");
			m.setMsg("text " + i);
			m.setType("text");
			m.setAddtime(1000 + i);
			db.addChatMsg(app, m);
		}
		List<MessageList> page = db.selectChatMessage(app, "a", 0);
		assertEquals(10, page.size());
		// Twelve messages have addtime 1001 to 1012. Page 0 returns the ten newest, m3 to m12, in
		// ascending order, and a third argument of 1 returns all twelve.
		assertEquals("m3", page.get(0).getMsgid()); // the ten newest, oldest first
		assertEquals("m12", page.get(9).getMsgid());
		assertEquals(12, db.selectChatMessage(app, "a", 1).size());
	}

	private static int unread(DBManager db) {
		int n = 0;
		for (SessionList s : db.selectSessionList(0)) {
			n += s.getNewc();
		}
		return n;
	}

	private static SessionList session(String channel, long updatetime, int rd, int newc) {
		SessionList s = new SessionList();
		s.setChannel(channel);
		s.setStype("usermsg");
		s.setUpdatetime(updatetime);
		s.setRd(rd);
		s.setNewc(newc);
		s.setLastmsg("hi");
		s.setHeadimg("defaulted");
		s.setNickname(channel);
		return s;
	}
}

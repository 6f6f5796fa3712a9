/*
 * Stores and reads app data in a SQLite database opened through DBHelper: a feed table, a session
 * list, a message list, a chart list and one chat table per id. Every method gets a database from
 * the shared static helper, runs one or two statements, and closes the database in finally, so no
 * connection is held between calls. Exceptions are caught and mostly dropped, so readers fall back
 * to their starting defaults or a partial list. Several writes, and a few reads, then send a
 * broadcast through BaseApplication with one action string and a numeric code, which lets other
 * components react. Session rows are looked up by channel, message rows by msgid or channel, chart
 * rows by user_id, and chat tables by a name built from an id.
 */
package com.solrelin.cls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.bean.ChartList;
import com.solrelin.qingke.bean.ChartMessage;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.QingKeCircle;
import com.solrelin.qingke.bean.SessionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Constructing any instance replaces the static helper, so all instances, and the static
 * clearChatMsg, use the helper of the most recently built one.
 */
public class DBManager {
	/**
	 * Shared by all instances and reassigned by every constructor call; it stays null until the
	 * first DBManager is built, so clearChatMsg needs one constructed beforehand.
	 */
	public static DBHelper helper = null;
	/**
	 * Holds only the object from the latest getInstance call; getInstance never hands it back a
	 * second time.
	 */
	public static DBManager instance = null;

	/**
	 * Builds a fresh manager on every call rather than returning an existing one, which also
	 * rebuilds the shared helper with the given context and dbName.
	 */
	public static DBManager getInstance(Context context, int dbName) {
		instance = new DBManager(context, dbName);

		return instance;
	}

	public DBManager(Context context, int dbName) {
		helper = new DBHelper(context, dbName);
	}

	public void insertQingKeCircle(QingKeCircle qingKeCircle) {
		// Values are passed in the Object array as bound arguments rather than spliced into the
		// SQL text.
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {

			// Only these eight columns are set, so any other column of my_qingke_circle takes its
			// default.
			mSQLiteDatabase
					.execSQL(
							"insert into my_qingke_circle(user_id,user_nick,user_face,user_path,user_time,user_content,user_love,user_location )  values (?,?,?,?,?,?,?,?)",
							new Object[] { qingKeCircle.getUserId(),
									qingKeCircle.getUserNick(),
									qingKeCircle.getUserFace(),
									qingKeCircle.getUserPath(),
									qingKeCircle.getUserTime(),
									qingKeCircle.getUserContent(),
									qingKeCircle.getUserLove(),
									qingKeCircle.getUserLocation() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally frees the database even when the insert throws; the exception is
			// printed and not rethrown.
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns every row of my_qingke_circle in the order SQLite yields them; if the query fails,
	 * the empty catch leaves an empty or partial list.
	 */
	public List<QingKeCircle> selectQingKeCircle() {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<QingKeCircle> qingKeCirclesList = new ArrayList<QingKeCircle>();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_qingke_circle", null);
			while (c.moveToNext()) {
				QingKeCircle qingKeCircle = new QingKeCircle();
				// Columns are read by position starting at 1, so column 0 is never read and the
				// mapping depends on the table keeping this column order.
				qingKeCircle.setUserId(c.getInt(1));
				qingKeCircle.setUserNick(c.getString(2));
				qingKeCircle.setUserFace(c.getString(3));
				qingKeCircle.setUserPath(c.getString(4));
				qingKeCircle.setUserTime(c.getString(5));
				qingKeCircle.setUserContent(c.getString(6));
				qingKeCircle.setUserLove(c.getString(7));
				qingKeCircle.setUserLocation(c.getString(8));
				qingKeCirclesList.add(qingKeCircle);
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return qingKeCirclesList;
	}

	/**
	 * Inserts one session row with all thirteen columns bound in order, then sends broadcast code
	 * 23; an exception in the insert jumps past the broadcast.
	 */
	public void insertSessionList(Context context, SessionList sessionList) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"insert into my_session_list(channel,stype,addtime,updatetime,upuinfotime,lastmsg,headimg,nickname,rd,uid,newc,isdel,ispay)  values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { sessionList.getChannel(),
									sessionList.getStype(),
									sessionList.getAddtime(),
									sessionList.getUpdatetime(),
									sessionList.getUpuinfotime(),
									sessionList.getLastmsg(),
									sessionList.getHeadimg(),
									sessionList.getNickname(),
									sessionList.getRd(), sessionList.getUid(),
									sessionList.getNewc(),
									sessionList.getIsdel(),
									sessionList.getIspay() });

			BaseApplication.sendBroadcast("qingke1229", 23,
					null, context);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns rows whose isdel matches, highest rd first and ties broken by newest updatetime;
	 * passing 1 lists the rows marked by deleteSessionListOne and 0 lists the rest.
	 */
	public List<SessionList> selectSessionList(int isdel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<SessionList> sessionLists = new ArrayList<SessionList>();
		try {
			Cursor c = mSQLiteDatabase
					.rawQuery(
							"SELECT * FROM my_session_list WHERE isdel = ? ORDER BY rd DESC , updatetime DESC",
							new String[] { "" + isdel });
			while (c.moveToNext()) {
				SessionList session = new SessionList();
				// Columns are looked up by name here, unlike selectQingKeCircle, so column order
				// in my_session_list does not matter.
				session.setChannel(c.getString(c.getColumnIndex("channel")));
				session.setStype(c.getString(c.getColumnIndex("stype")));
				session.setAddtime(c.getLong(c.getColumnIndex("addtime")));
				session.setUpdatetime(c.getLong(c.getColumnIndex("updatetime")));
				session.setUpuinfotime(c.getLong(c
						.getColumnIndex("upuinfotime")));
				session.setLastmsg(c.getString(c.getColumnIndex("lastmsg")));
				session.setHeadimg(c.getString(c.getColumnIndex("headimg")));
				session.setNickname(c.getString(c.getColumnIndex("nickname")));
				session.setRd(c.getInt(c.getColumnIndex("rd")));
				session.setUid(c.getLong(c.getColumnIndex("uid")));
				session.setNewc(c.getInt(c.getColumnIndex("newc")));
				session.setIsdel(c.getInt(c.getColumnIndex("isdel")));
				session.setIspay(c.getInt(c.getColumnIndex("ispay")));

				sessionLists.add(session);
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return sessionLists;
	}

	/**
	 * Marks the row instead of removing it: isdel becomes 1, so the row stays for
	 * selectSessionList(1), and updateisdel or updateNews can set it back; broadcast 22 follows.
	 */
	public void deleteSessionListOne(Context context, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"UPDATE my_session_list SET isdel = ? WHERE channel = ?",
					new Object[] { 1, channel });
			BaseApplication.sendBroadcast("qingke1229", 22,
					null, context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Like the other per-channel readers below, loops over every matching row and keeps the value
	 * from the last one, returning the starting default ("" here) when no row matches or the query
	 * fails.
	 */
	public String selectSessionType(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		String stype = "";
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				stype = c.getString(c.getColumnIndex("stype"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return stype;
	}

	/**
	 * Returns 1 for a channel marked by deleteSessionListOne and 0 otherwise, including when the
	 * channel has no row.
	 */
	public int selectUserLisdel(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		int stype = 0;
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				stype = c.getInt(c.getColumnIndex("isdel"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return stype;
	}

	/**
	 * Reverses deleteSessionListOne for the channel without sending a broadcast.
	 */
	public void updateisdel(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"UPDATE my_session_list SET isdel = ? WHERE channel = ?",
					new Object[] { 0, channel });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns 0L when no row matches, so a missing channel and a stored uid of 0 give the same
	 * result.
	 */
	public Long selectUserLUid(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		Long stype = 0L;
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				stype = c.getLong(c.getColumnIndex("uid"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return stype;
	}

	/**
	 * Joins nickname and head image with a comma, nickname first: nickname Ann and headimg a.png
	 * give "Ann,a.png", and a channel with no row gives ",".
	 */
	public String selectUnameAndHeadImage(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		String headimage = "";
		String name = "";
		try {
			Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				headimage = c.getString(c.getColumnIndex("headimg"));
				name = c.getString(c.getColumnIndex("nickname"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return name + "," + headimage;
	}

	/**
	 * Only headimg, nickname and uid are set on each SessionList; other fields are left untouched
	 * here. Broadcast 55 is sent after reading, even when the list is empty.
	 */
	public List<SessionList> selectSession3(Context context, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<SessionList> sessionLists = new ArrayList<SessionList>();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				SessionList session = new SessionList();
				session.setHeadimg(c.getString(c.getColumnIndex("headimg")));
				session.setNickname(c.getString(c.getColumnIndex("nickname")));
				session.setUid(c.getLong(c.getColumnIndex("uid")));
				sessionLists.add(session);
			}
			c.close();

			BaseApplication.sendBroadcast("qingke1229", 55,
					null, context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return sessionLists;
	}

	/**
	 * Returns the newc value for the channel, 0 when the channel has no row; updateChatRead resets
	 * it and updateNews overwrites it.
	 */
	public int selectOneCount(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		int count = 0;
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("newc"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return count;
	}

	/**
	 * Updates head image, nickname and upuinfotime in one statement; selectGTime reads upuinfotime
	 * back. No broadcast is sent.
	 */
	public void updateHeadName(Context context, String headimg, String nickname, Long upuinfotime, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			sCommon.log(headimg + "=============updata==========" + nickname + "===============" + upuinfotime + "=======================" + channel);
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_session_list SET headimg = ? , nickname = ? , upuinfotime = ? WHERE channel = ? ",
							new Object[] { headimg, nickname, upuinfotime, channel });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns the stored upuinfotime written by insertSessionList or updateHeadName, or 0 when the
	 * channel has no row.
	 */
	public Long selectGTime(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		Long count = 0L;
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_session_list WHERE channel = ?",
					new String[] { "" + channel });
			while (c.moveToNext()) {
				count = c.getLong(c.getColumnIndex("upuinfotime"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return count;
	}

	/**
	 * Besides the message fields it forces isdel back to 0, so a session marked by
	 * deleteSessionListOne shows again in selectSessionList(0); broadcast 20 follows only when the
	 * update succeeds.
	 */
	public void updateNews(Context context, Long updatetime, String lastmsg,
			int newc, int ispay, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_session_list SET updatetime = ? , lastmsg = ? , newc = ? , isdel = ? , ispay = ?  WHERE channel = ? ",
							new Object[] { updatetime, lastmsg, newc, 0,
									ispay, channel });

			BaseApplication.sendBroadcast("qingke1229", 20,
					null, context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Zeroes newc, the value selectOneCount returns, then broadcasts code 52.
	 */
	public void updateChatRead(Context context, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"UPDATE my_session_list SET newc = ? WHERE channel = ?",
					new Object[] { 0, channel });

			BaseApplication.sendBroadcast("qingke1229", 52,
					null, context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * msg is not stored; it only travels as the payload of broadcast 41 after rd is written, and
	 * rd is the first sort key in selectSessionList.
	 */
	public void updateZingD(Context context, long rd, String channel, String msg) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"UPDATE my_session_list SET rd = ? WHERE channel = ?",
					new Object[] { rd, channel });

			BaseApplication.sendBroadcast("qingke1229", 41,
					msg, context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Static, so it relies on the helper set by an earlier constructor call; unlike
	 * deleteSessionListOne it removes the session row outright.
	 */
	public static void clearChatMsg(String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"DELETE FROM my_session_list WHERE channel = ?",
					new Object[] { channel });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Fifteen values are bound in the column order of the insert; userimg takes getUserUrl and
	 * istime takes getSiTime, matching the setters selectChatMessage uses when reading them back.
	 */
	public void addChatMsg(Context context, MessageList message) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"insert into my_message_list (msgid,channel,fuid,tuid,type,msg,link,url,addtime,read,needMoney,payMoneyTime,userisCome,userimg,istime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { message.getMsgid(),
									message.getChannel(), message.getFuid(),
									message.getTuid(), message.getType(),
									message.getMsg(), message.getLink(),
									message.getUrl(), message.getAddtime(),
									message.getRead(), message.getNeedMoney(),
									message.getPayMoneyTime(),
									message.getUserisCome(),
									message.getUserUrl(), message.getSiTime() });
			BaseApplication
					.sendBroadcast("qingke1229", 51, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * pager is zero-based and the limit grows with it: pager 0 gives LIMIT 10 and pager 2 gives
	 * LIMIT 30, so each call reloads all earlier pages too. The newest rows are picked by addtime
	 * DESC and then reversed, so the list comes back oldest first.
	 */
	public LinkedList<MessageList> selectChatMessage(Context context, String channel, int pager) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		LinkedList<MessageList> messageLists = new LinkedList<MessageList>();
		try {
			// Only the local copy of pager changes; the caller's value is unaffected.
			pager++;
			int num = pager * 10;
			Cursor c = mSQLiteDatabase
					.rawQuery(
							"SELECT * from  my_message_list WHERE channel = ? ORDER BY addtime DESC LIMIT "
									+ num, new String[] { "" + channel });
			while (c.moveToNext()) {
				MessageList message = new MessageList();
				message.setMsgid(c.getString(c.getColumnIndex("msgid")));
				message.setFuid(c.getLong(c.getColumnIndex("fuid")));
				message.setTuid(c.getLong(c.getColumnIndex("tuid")));
				message.setType(c.getString(c.getColumnIndex("type")));
				message.setMsg(c.getString(c.getColumnIndex("msg")));
				message.setLink(c.getString(c.getColumnIndex("link")));
				message.setUrl(c.getString(c.getColumnIndex("url")));
				message.setAddtime(c.getLong(c.getColumnIndex("addtime")));
				message.setRead(c.getInt(c.getColumnIndex("read")));
				message.setNeedMoney(c.getFloat(c.getColumnIndex("needMoney")));
				message.setPayMoneyTime(c.getFloat(c.getColumnIndex("payMoneyTime")));
				message.setUserisCome(c.getInt(c.getColumnIndex("userisCome")));
				message.setUserUrl(c.getString(c.getColumnIndex("userimg")));
				message.setSiTime(c.getInt(c.getColumnIndex("istime")));
				messageLists.add(message);
			}
			c.close();

			// Turns the newest-first query result into chronological order, e.g. addtime 300, 200,
			// 100 becomes 100, 200, 300.
			Collections.reverse(messageLists);
			BaseApplication
					.sendBroadcast("qingke1229", 54, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return messageLists;
	}

	/**
	 * Same query, mapping, ordering and broadcast 54 as selectChatMessage, but returns an
	 * ArrayList instead of a LinkedList.
	 */
	public List<MessageList> selectChatMsg(Context context, String channel, int pager) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<MessageList> messageLists = new ArrayList<MessageList>();
		try {
			pager++;
			int num = pager * 10;
			Cursor c = mSQLiteDatabase
					.rawQuery(
							"SELECT * from  my_message_list WHERE channel = ? ORDER BY addtime DESC LIMIT "
									+ num, new String[] { "" + channel });
			while (c.moveToNext()) {
				MessageList message = new MessageList();
				message.setMsgid(c.getString(c.getColumnIndex("msgid")));
				message.setFuid(c.getLong(c.getColumnIndex("fuid")));
				message.setTuid(c.getLong(c.getColumnIndex("tuid")));
				message.setType(c.getString(c.getColumnIndex("type")));
				message.setMsg(c.getString(c.getColumnIndex("msg")));
				message.setLink(c.getString(c.getColumnIndex("link")));
				message.setUrl(c.getString(c.getColumnIndex("url")));
				message.setAddtime(c.getLong(c.getColumnIndex("addtime")));
				message.setRead(c.getInt(c.getColumnIndex("read")));
				message.setNeedMoney(c.getFloat(c.getColumnIndex("needMoney")));
				message.setPayMoneyTime(c.getFloat(c.getColumnIndex("payMoneyTime")));
				message.setUserisCome(c.getInt(c.getColumnIndex("userisCome")));
				message.setUserUrl(c.getString(c.getColumnIndex("userimg")));
				message.setSiTime(c.getInt(c.getColumnIndex("istime")));
				messageLists.add(message);
			}
			c.close();

			Collections.reverse(messageLists);
			BaseApplication
					.sendBroadcast("qingke1229", 54, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return messageLists;
	}

	/**
	 * Only the row with this msgid whose userisCome is 0 has read changed; rows with any other
	 * userisCome keep their read value.
	 */
	public void updateMsgSu(Context context, int ired, String msgid) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET read = ? WHERE msgid = ? and userisCome = ? ",
							new Object[] { ired, msgid, 0 });

			sCommon.log(msgid + "============================hahahajjhasdhsagdasd");

			BaseApplication
					.sendBroadcast("qingke1229", 56, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Stamps payMoneyTime on every row of the channel that has needMoney above 0 and payMoneyTime
	 * still 0, except the given msgid; e.g. three such rows, one of them named by msgid, leave
	 * that one at 0 and set the other two.
	 */
	public void clearpaymoney(Context context, long payMoneyTime, String channel, String msgid) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET payMoneyTime = ? WHERE channel = ? and needMoney > 0 and payMoneyTime = 0 and msgid != ? ",
							new Object[] { payMoneyTime, channel, msgid });

			sCommon.log("============================clearpaymoney");

			BaseApplication
					.sendBroadcast("qingke1229", 50, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * With no ORDER BY the row order is SQLite's choice, so the last matching row is not
	 * guaranteed to be the newest priced message; returns "" when no row has needMoney above 0.
	 */
	public String readPaymsgid(String channel) {
		String msgid = "";
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE channel = ? and needMoney > 0 ",
					new String[] { channel });
			while (c.moveToNext()) {
				msgid = c.getString(c.getColumnIndex("msgid"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return msgid;
	}

	/**
	 * Runs the same query as readPaymsgid and returns the same msgid; context is not used.
	 */
	public String readMsgSuFiual(Context context, String channel) {
		String msgid = "";
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE  channel = ?  and needMoney > 0 ",
					new String[] { channel });
			while (c.moveToNext()) {
				msgid = c.getString(c.getColumnIndex("msgid"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return msgid;
	}

	/**
	 * Only rows whose read is -1 switch to ired, so a second call with the same ired changes
	 * nothing unless new -1 rows have appeared.
	 */
	public void updateMsgSuFiual(Context context, int ired, String channel) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET read = ? WHERE channel = ? and read = ? ",
							new Object[] { ired, channel, -1 });

			sCommon.log(channel + "============================hahahajjhasdhsagdasd");

			BaseApplication
					.sendBroadcast("qingke1229", 57, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Takes tuid from whichever matching row the cursor gives last, or 0 when the channel has no
	 * messages.
	 */
	public long readOtherUid(String channel) {
		long url = 0;
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE channel = ? ",
					new String[] { channel });
			while (c.moveToNext()) {
				url = c.getLong(c.getColumnIndex("tuid"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return url;
	}

	/**
	 * As with updateMsgSu, the userisCome = 0 filter limits which row changes; readUrl reads the
	 * value back, and broadcast 53 follows.
	 */
	public void updateUrl(Context context, String url, String msgid) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET url = ? WHERE msgid = ? and userisCome = ? ",
							new Object[] { url, msgid, 0 });

			BaseApplication
					.sendBroadcast("qingke1229", 53, "", context);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns the url of the row with this msgid, or "" when no row has it.
	 */
	public String readUrl(String msgid) {
		String url = "";
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				url = c.getString(c.getColumnIndex("url"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return url;
	}

	/**
	 * Returns the read value for msgid, 0 when absent, so absence and a stored 0 look the same;
	 * selectNotice below runs the same query and returns the same column.
	 */
	public int selectMsgSu(String msgid) {
		int cout = 0;
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				cout = c.getInt(c.getColumnIndex("read"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return cout;
	}

	/**
	 * Both msgid and type must match for a row to be deleted.
	 */
	public void deleteNewNotice(String msgid, String type) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"DELETE FROM my_message_list WHERE msgid = ? and type = ? ",
							new Object[] { msgid, type });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	public int selectNotice(String msgid) {
		int cout = 0;
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				cout = c.getInt(c.getColumnIndex("read"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return cout;
	}

	/**
	 * payMoneyTime is read here with getLong, while selectChatMessage reads it with getFloat, so
	 * any fractional part is dropped here.
	 */
	public long selectSendChatSu(String msgid) {
		long cout = 0;
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				cout = c.getLong(c.getColumnIndex("payMoneyTime"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return cout;
	}

	/**
	 * Works as an existence check: returns msgid itself when a row has it, otherwise "".
	 */
	public String selectMsgid(String msgid) {
		String coutmsgid = "";
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				coutmsgid = c.getString(c.getColumnIndex("msgid"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return coutmsgid;
	}

	/**
	 * Returns the msg text for msgid, "" when absent; updateJuJue rewrites that text.
	 */
	public String selectSendChatJJmsg(String msgid) {
		String cout = "";
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * from  my_message_list WHERE msgid = ?",
					new String[] { msgid });
			while (c.moveToNext()) {
				cout = c.getString(c.getColumnIndex("msg"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return cout;
	}

	/**
	 * Unlike most message updates, no broadcast is sent after writing payMoneyTime.
	 */
	public void updatePayMoneyTime(Context context, long time, String msgid) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET payMoneyTime = ? WHERE msgid = ? ",
							new Object[] { time, msgid });

			sCommon.log(msgid + "============================hahahajjhasdhsagdasd");
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Sets payMoneyTime and msg in a single statement, so both change together.
	 */
	public void updateJuJue(long time, String msg, String msgid) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"UPDATE my_message_list SET payMoneyTime = ? , msg=?  WHERE msgid = ? ",
							new Object[] { time, msg, msgid });

			sCommon.log(msgid + "============================hahahajjhasdhsagdasd");
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/*****************************************************
	 * 私聊相关
	 ******************************************************/

	public void insertChartList(ChartList chartList) {
		// Eight values bound in order; getCharthead is written to user_face, which selectChartList
		// reads back with getInt.
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase
					.execSQL(
							"insert into my_chart_list(user_id,user_name,user_face,user_time,user_content,user_content_count,user_message_type,user_url_head)  values (?,?,?,?,?,?,?,?)",
							new Object[] { chartList.getChartid(),
									chartList.getChartname(),
									chartList.getCharthead(),
									chartList.getCharttime(),
									chartList.getFirstmessage(),
									chartList.getCount(), chartList.getType(),
									chartList.getUrlhead(), });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Looks for the table's sqlite_master row whose CREATE text contains columnName anywhere,
	 * using LIKE; a substring is enough, so "user" matches a table that has user_id, and % or _
	 * inside columnName act as wildcards.
	 */
	private boolean checkColumnExists2(String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		try {
			cursor = mSQLiteDatabase
					.rawQuery(
							"select * from sqlite_master where name = ? and sql like ?",
							new String[] { tableName, "%" + columnName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.close();
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * A null name returns false without opening the database; otherwise counts sqlite_master
	 * entries of type table with exactly that name, so views and indexes of that name do not
	 * count.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = " select count(*) as c from sqlite_master where type = ? and name = ? ";
			cursor = db.rawQuery(sql, new String[] { "table",tabName });
			// count(*) with no GROUP BY yields one row, so the result depends only on whether that
			// count is above 0.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads every chart row by column name, in the order SQLite yields them, and returns an empty
	 * list if the table cannot be read.
	 */
	public List<ChartList> selectChartList() {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<ChartList> chartLists = new ArrayList<ChartList>();
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_chart_list", null);
			while (c.moveToNext()) {
				ChartList chartList = new ChartList();
				chartList.setChartid(c.getString(c.getColumnIndex("user_id")));
				chartList.setChartname(c
						.getString(c.getColumnIndex("user_name")));
				chartList.setCharthead(c.getInt(c.getColumnIndex("user_face")));
				chartList.setCharttime(c.getString(c
						.getColumnIndex("user_time")));
				chartList.setFirstmessage(c.getString(c
						.getColumnIndex("user_content")));
				chartList.setCount(c.getInt(c
						.getColumnIndex("user_content_count")));
				chartList.setType(c.getInt(c
						.getColumnIndex("user_message_type")));
				chartList.setUrlhead(c
						.getString(c.getColumnIndex("user_url_head")));
				chartLists.add(chartList);
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return chartLists;
	}

	/**
	 * Deletes every row with this user_id, not just the first.
	 */
	public void deleteChartListOne(String userId) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"DELETE FROM my_chart_list WHERE user_id = ?",
					new Object[] { userId });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Overwrites user_content_count with readc rather than adding to it.
	 */
	public void updateChatOne(int readc, String userId) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		try {
			mSQLiteDatabase.execSQL(
					"UPDATE my_chart_list SET user_content_count = ? WHERE user_id = ?",
					new Object[] { readc, userId });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Returns user_message_type for the user, 0 when the user has no row.
	 */
	public int selectChatType(String userId) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		int index = 0;
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT * FROM my_chart_list WHERE user_id = ?",
					new String[] { "" + userId });
			while (c.moveToNext()) {
				index = c.getInt(c.getColumnIndex("user_message_type"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return index;
	}

	/**
	 * Returns the user_id of the last row the cursor yields, or "" for an empty table.
	 */
	public String selectUserId() {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		String index = "";
		try {
			Cursor c = mSQLiteDatabase.rawQuery(
					"SELECT user_id FROM my_chart_list ",
					null);
			while (c.moveToNext()) {
				index = c.getString(c.getColumnIndex("user_id"));
			}
			c.close();
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return index;
	}

	/**
	 * Quotes "_" + id as a SQLite identifier and doubles any embedded double quote, so the whole
	 * id is read as one name: id 42 gives "_42", and id a"b gives "_a""b".
	 */
	private static String chatTableName(String id) {
		return "\"" + ("_" + id).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Creates the chat table for this id on first use, then inserts one message; _id
	 * autoincrements and gives selectChartMsg its ordering.
	 */
	public void insertChatMsg(String id, ChartMessage chartMessage) {
		SQLiteDatabase mSQLiteDatabase = helper.getWritableDatabase();
		// This CREATE runs before the try, so an exception from it reaches the caller instead of
		// being swallowed.
		mSQLiteDatabase
				.execSQL("CREATE table IF NOT EXISTS "
						+ chatTableName(id)
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,message_type INTEGER,user_name VARCHAR(32), user_img VARCHAR(224),user_time VARCHAR(32),user_isCome INTEGER,user_message VARCHAR(1000),user_isNew INTEGER,user_voiceTime INTEGER,user_isTime INTEGER)");
		try {
			mSQLiteDatabase
					.execSQL(
							"insert into "
									+ chatTableName(id)
									+ " (message_type,user_name,user_img,user_time,user_isCome,user_message,user_isNew,user_voiceTime,user_isTime) values(?,?,?,?,?,?,?,?,?)",
							new Object[] { chartMessage.getUsermessagetype(),
									chartMessage.getUsername(),
									chartMessage.getUserimg(),
									chartMessage.getUsertime(),
									chartMessage.getUserisCome(),
									chartMessage.getUsermessage(),
									chartMessage.getUserisNew(),
									chartMessage.getUservoiceTime(),
									chartMessage.getIstime() });
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}

	}

	/**
	 * Same paging as selectChatMessage: pager 1 gives the 20 highest _id rows, reversed to oldest
	 * first. A table not yet created by insertChatMsg makes the query throw, and the empty catch
	 * returns an empty list.
	 */
	public List<ChartMessage> selectChartMsg(String id, int pager) {
		SQLiteDatabase mSQLiteDatabase = helper.getReadableDatabase();
		List<ChartMessage> chartMessagesList = new ArrayList<ChartMessage>();
		try {
			pager++;
			int num = pager * 10;
			Cursor c = mSQLiteDatabase.rawQuery("SELECT * from "
					+ chatTableName(id) + " ORDER BY _id DESC LIMIT " + num, null);
			while (c.moveToNext()) {
				ChartMessage chartMessage = new ChartMessage();
				chartMessage.setUsermessagetype(c.getInt(c
						.getColumnIndex("message_type")));
				chartMessage.setUsername(c.getString(c
						.getColumnIndex("user_name")));
				chartMessage.setUserimg(c.getString(c
						.getColumnIndex("user_img")));
				// user_time is declared VARCHAR(32) in insertChatMsg but read here with getLong.
				chartMessage.setUsertime(c.getLong(c
						.getColumnIndex("user_time")));
				chartMessage.setUserisCome(c.getInt(c
						.getColumnIndex("user_isCome")));
				chartMessage.setUsermessage(c.getString(c
						.getColumnIndex("user_message")));
				chartMessage.setUserisNew(c.getInt(c
						.getColumnIndex("user_isNew")));
				chartMessage.setUservoiceTime(c.getInt(c
						.getColumnIndex("user_voiceTime")));
				chartMessage.setIstime(c.getInt(c
						.getColumnIndex("user_isTime")));
				chartMessagesList.add(chartMessage);
			}
			c.close();
			Collections.reverse(chartMessagesList);
		} catch (Exception e) {
		} finally {
			mSQLiteDatabase.close();
		}
		return chartMessagesList;
	}
}

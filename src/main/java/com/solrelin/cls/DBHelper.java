/*
 * Opens a SQLite database named by a number and creates its chat tables: a chat list, a session
 * list keyed by channel, and a message table keyed by msgid with an index on channel. Each
 * statement runs through SafeExecSql, which logs and swallows errors so one failure does not stop
 * the rest. Upgrades rerun the same IF NOT EXISTS statements, so they add missing tables and
 * indexes but never alter existing ones.
 */
package com.solrelin.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String CREATE_CHART_LIST_TABLE = "CREATE TABLE IF NOT EXISTS my_chart_list ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_id VARCHAR(10000),"
			+ "user_name VARCHAR(32),"
			+ "user_face VARCHAR(224),"
			+ "user_time VARCHAR(32),"
			+ "user_content VARCHAR(10000)," + "user_content_count INTEGER,"
			+ "user_message_type INTEGER," + "user_url_head VARCHAR(10000))";

	public static final String CREATE_QINGKECIRCLE_TABLE = "CREATE TABLE IF NOT EXISTS my_qingke_circle ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "user_id INTEGER,"
			+ "user_nick VARCHAR(32),"
			+ "user_face VARCHAR(224),"
			+ "user_path VARCHAR(10000),"
			+ "user_time VARCHAR(32),"
			+ "user_content VARCHAR(10000),"
			+ "user_love VARCHAR(16)," + "user_location VARCHAR(16))";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time it
	 * is opened.
	 */
	private static final int VERSION = 2;
	public String name = "";
	public static final String DB_NAME = "qingke.db";

	/**
	 * msgid is the primary key, so a second row with the same msgid fails unless the insert
	 * replaces or ignores conflicts.
	 */
	public static final String CREATE_CHART_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS my_message_list ( msgid VARCHAR(32) PRIMARY KEY,"
			+ "channel VARCHAR(32)," + "fuid INTEGER," + "tuid INTEGER,"
			+ "type VARCHAR(32)," + "msg TEXT ," + "link TEXT ,"
			+ "url VARCHAR(1000) ," + "addtime INTEGER ,"
			+ "read INTEGER ," + "needMoney REAL ," + "payMoneyTime REAL ,"
			+ "userisCome INTEGER ," + "userimg VARCHAR(1000) ,"
			+ "istime INTEGER )";
	public static final String CREATE_CHART_MESSAGE_TABLE_INDEX = "CREATE INDEX IF NOT EXISTS index_message_table ON my_message_list(channel)";
	public static final String CREATE_SESSION_LIST = "CREATE TABLE IF NOT EXISTS my_session_list ( channel VARCHAR(32) PRIMARY KEY ,"
			 + "stype VARCHAR(32)," + "addtime INTEGER," + "updatetime INTEGER,"
			+ "upuinfotime INTEGER," + "lastmsg TEXT," + "headimg VARCHAR(1000),"
			+ "nickname VARCHAR(100)," + "rd INTEGER," + "uid INTEGER," + "newc INTEGER,"
			+ "isdel INTEGER," + "ispay INTEGER)";
	/**
	 * The number is prefixed to the file name: num 42 opens 42qingke.db, so each number gets its
	 * own database.
	 */
	public DBHelper(Context context, int num) {
		super(context, num + DB_NAME, null, VERSION);
		this.name = num + DB_NAME;
	}

	public void SafeExecSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.SafeExecSql(db,CREATE_CHART_LIST_TABLE);
		this.SafeExecSql(db,CREATE_SESSION_LIST);
		this.SafeExecSql(db,CREATE_CHART_MESSAGE_TABLE);
		this.SafeExecSql(db,CREATE_CHART_MESSAGE_TABLE_INDEX);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}

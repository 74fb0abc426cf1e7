/*
 * Keeps a local SQLite record of read messages, one row per message id, with collect and praise
 * columns that default to 0. save2Db writes title, channel and time by trying an update first and
 * inserting only when no row matched. Because the collect and praise columns are never put into
 * those ContentValues, an existing row keeps its stored state. The select methods return raw
 * cursors, which the caller reads and closes.
 */
package com.talnotra.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnotra.sais.bean.Message;

/**
 * 本地保存已读消息及其收藏、点赞状态
 */
public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "sais.db";
	private static final String TABLE = "subscribe_msg";

	public DbHelper(Context context) {
		// Version 1 is passed to SQLiteOpenHelper, so onCreate runs only when the database file
		// does not exist yet.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " subscribe_msg_id INTEGER,"
				+ " subscribe_msg_collect_type INTEGER DEFAULT 0,"
				+ " subscribe_msg_praise_type INTEGER DEFAULT 0,"
				+ " subscribe_msg_praise_num INTEGER,"
				+ " subscribe_msg_time TEXT, channel_id INTEGER, message_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor select(String subscribeMsgId) {
		return getReadableDatabase().query(TABLE, null, "subscribe_msg_id=?",
				new String[] { subscribeMsgId }, null, null, null);
	}

	public Cursor selectByChannelId(String channelId) {
		return getReadableDatabase().query(TABLE, null, "channel_id=?",
				new String[] { channelId }, null, null, "_id");
	}

	public long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Matches on subscribe_msg_id, not _id. The int is turned into a string because selection
	 * arguments are strings. Returns the number of rows changed.
	 */
	public int update(int subscribeMsgId, ContentValues values) {
		return getWritableDatabase().update(TABLE, values,
				"subscribe_msg_id=?", new String[] { subscribeMsgId + "" });
	}

	/**
	 * 保存消息（已存在时只更新标题、频道和时间，不改收藏、点赞状态）
	 */
	public static void save2Db(Message message, Context context) {
		DbHelper db = new DbHelper(context);
		ContentValues values = new ContentValues();
		values.put("subscribe_msg_id", message.getSubscribe_info_id());
		values.put("channel_id", message.getSubscribe_id());
		values.put("message_name", message.getSubscribe_info_title());
		values.put("subscribe_msg_time", message.getSubscribe_info_time());
		// A result of 0 means no row has this message id yet, which is the signal to insert
		// instead.
		if (db.update(message.getSubscribe_info_id(), values) == 0)
			db.insert(values);
		db.close();
	}
}

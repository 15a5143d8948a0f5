/*
 * Keeps the conversation list in a SQLite table with one row per peer id, holding the latest
 * message, its sender and time, an unread count and a read flag. Every method goes through the
 * static helper, so initDB must run first. Messages you send, and messages received while that
 * chat is open, leave the row read. Messages received through NettyClient.dispatch add one to the
 * unread count. getAllChatMsgEntity reads the rows back, newest first.
 */
package com.ralnevio.shopapp.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ralnevio.shopapp.chatsystem.ChatMsgEntity;

/**
 * 消息列表: 每个会话一行(对方ID user_id, 0 为公众频道), 最后一条消息和未读条数
 */
public class ChatMsgDb {

	private static final String DB_NAME = "chatmsg.db";
	private static final String TABLE = "chatmsg";
	/**
	 * Stays null until initDB runs, and each initDB call replaces it.
	 */
	private static SQLiteOpenHelper helper;

	public static void initDB(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// Making user_id the primary key allows at most one row per peer, and the
				// update-then-insert methods below depend on that.
				db.execSQL("CREATE TABLE " + TABLE + " (user_id INTEGER PRIMARY KEY, from_id INTEGER,"
						+ " nick_name TEXT, message TEXT, time INTEGER, read_count INTEGER, isRead INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 会话标为已读, 返回改动的行数 */
	public static int updateReadStateById(long userId) {
		ContentValues values = new ContentValues();
		values.put("read_count", 0);
		values.put("isRead", 1);
		// The extra condition matches only a row that still has something to clear, so the result
		// tells whether anything changed. For example, a row with read_count 3 returns 1; calling
		// again returns 0, and so does a peer with no row.
		return helper.getWritableDatabase().update(TABLE, values, "user_id = ? AND (read_count > 0 OR isRead = 0)",
				new String[] { String.valueOf(userId) });
	}

	/** 聊天窗口打开时收到的消息: 更新该会话(from_id 为对方ID)的最后一条消息, 保持已读 */
	public static void updateChatmsg(ChatMsgEntity entity) {
		ContentValues values = new ContentValues();
		values.put("message", entity.getMessage());
		values.put("time", entity.getTime());
		values.put("read_count", 0);
		values.put("isRead", 1);
		// Only updates: if the peer has no row yet, nothing is stored. nick_name and from_id keep
		// their old values.
		helper.getWritableDatabase().update(TABLE, values, "user_id = ?",
				new String[] { String.valueOf(entity.getFrom_id()) });
	}

	/** 自己发出的消息 */
	public static void updateOrInsertChatMsgBySend_Msg(ChatMsgEntity entity, long userId) {
		ContentValues values = new ContentValues();
		values.put("from_id", entity.getFrom_id());
		values.put("message", entity.getMessage());
		values.put("time", entity.getTime());
		values.put("nick_name", entity.getNick_name());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Insert only when no row matched. The update sets no read fields, so an existing unread
		// count survives sending: a row at read_count 2 is still 2 after you reply.
		if (db.update(TABLE, values, "user_id = ?", new String[] { String.valueOf(userId) }) == 0) {
			values.put("user_id", userId);
			values.put("read_count", 0);
			values.put("isRead", 1);
			db.insert(TABLE, null, values);
		}
	}

	/** 收到的消息: 未读条数加一 */
	public static void updateOrInsertChatMsgByReceive_Msg(ChatMsgEntity entity, long userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Runs the counting update and the fallback insert in one transaction so they commit
		// together.
		db.beginTransaction();
		try {
			SQLiteStatement update = db.compileStatement("UPDATE " + TABLE + " SET from_id = ?, message = ?,"
					+ " time = ?, read_count = read_count + 1, isRead = 0 WHERE user_id = ?");
			update.bindLong(1, entity.getFrom_id());
			// bindString rejects null, so a null message throws here and the transaction ends
			// without committing.
			update.bindString(2, entity.getMessage());
			update.bindLong(3, entity.getTime());
			update.bindLong(4, userId);
			boolean updated = update.executeUpdateDelete() > 0;
			update.close();
			if (!updated) {
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("from_id", entity.getFrom_id());
				values.put("nick_name", entity.getNick_name());
				values.put("message", entity.getMessage());
				values.put("time", entity.getTime());
				// A new conversation starts with one unread message.
				values.put("read_count", 1);
				values.put("isRead", 0);
				db.insert(TABLE, null, values);
			}
			// Without this flag, endTransaction rolls back everything done above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static List<ChatMsgEntity> getAllChatMsgEntity() {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// Returns all rows sorted by time, newest first.
		Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setUser_id(c.getLong(c.getColumnIndexOrThrow("user_id")));
				entity.setFrom_id(c.getLong(c.getColumnIndexOrThrow("from_id")));
				entity.setNick_name(c.getString(c.getColumnIndexOrThrow("nick_name")));
				entity.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
				entity.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
				entity.setRead_count(c.getInt(c.getColumnIndexOrThrow("read_count")));
				entity.setIsRead(c.getInt(c.getColumnIndexOrThrow("isRead")));
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

/*
 * Stores every chat message as serialized protobuf bytes in a SQLite table, together with the peer
 * id and the time. chatSave appends one row, and getChatList parses one peer's rows back into
 * builders in the order they were saved. initDB must run before either method, because both use
 * the static helper.
 */
package com.ralnevio.shopapp.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;

/**
 * 聊天记录: 每个会话(对方ID, 0 为公众频道)的消息, 按发送先后保存
 */
public class ChatSystemDB {

	private static final String DB_NAME = "chatsystem.db";
	private static final String TABLE = "chat";
	private static SQLiteOpenHelper helper;

	public static void initDB(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The autoincrement _id records insertion order, and reads sort on it.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, peer INTEGER, time INTEGER, data BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static void chatSave(ProtoPlayer.ChatData chat, long peer) {
		ContentValues values = new ContentValues();
		values.put("peer", peer);
		values.put("time", chat.getTime());
		// The whole message is stored as bytes; the time column is copied out of it but no query
		// here reads it.
		values.put("data", chat.toByteArray());
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public static List<ProtoPlayer.ChatData.Builder> getChatList(long peer) {
		List<ProtoPlayer.ChatData.Builder> list = new ArrayList<ProtoPlayer.ChatData.Builder>();
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "data" }, "peer = ?",
				new String[] { String.valueOf(peer) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(ProtoPlayer.ChatData.newBuilder().mergeFrom(c.getBlob(0)));
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}
}

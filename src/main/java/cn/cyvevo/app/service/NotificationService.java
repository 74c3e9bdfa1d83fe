/*
 * Keeps received push messages in a single SQLite table and reads them back in pages, newest
 * first. One shared instance is built lazily from the application context, and its helper creates
 * the table the first time the database file is opened. Every instance method is synchronized on
 * that instance, so saves, counts, page reads and the clear-all run one at a time. getScrollData
 * orders by the auto-increment id, so the most recently saved rows come first, not the ones with
 * the latest update_time.
 */
package cn.cyvevo.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.cyvevo.app.model.XGNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of received push messages in a local database, newest first. Safe to use from a
 * background thread.
 */
public class NotificationService {
	private static final String TABLE = "notification";
	/**
	 * Created on the first getInstance call and then reused for the whole process.
	 */
	private static NotificationService mInstance;
	private final SQLiteOpenHelper mHelper;

	private NotificationService(Context context) {
		// The application context keeps the helper from holding on to the calling activity;
		// onCreate runs only when version 1 of the file does not exist yet.
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "xg_notification.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
						+ " title TEXT, content TEXT, update_time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Static synchronization stops two threads from each building their own helper on the same
	 * file.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotificationService(context);
		}
		return mInstance;
	}

	public synchronized void save(XGNotification notification) {
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("update_time", notification.getUpdate_time());
		// The id is left to AUTOINCREMENT, so each later save sorts ahead of earlier ones in
		// getScrollData.
		mHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized int getCount() {
		// Counts every row; the msg_id filter of getScrollData does not apply here.
		return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), TABLE);
	}

	/**
	 * Page is 1-based. A non-empty msgId keeps only the messages with that id. Never null.
	 */
	public synchronized List<XGNotification> getScrollData(int page, int pageSize, String msgId) {
		List<XGNotification> result = new ArrayList<XGNotification>();
		boolean filter = !TextUtils.isEmpty(msgId);
		// The limit is "offset,count": page 3 with pageSize 10 gives "20,10", which skips the 20
		// newest rows and returns the next 10.
		Cursor c = mHelper.getReadableDatabase().query(TABLE, null, filter ? "msg_id = ?" : null,
				filter ? new String[]{msgId} : null, null, null, "id DESC",
				((page - 1) * pageSize) + "," + pageSize);
		try {
			while (c.moveToNext()) {
				result.add(new XGNotification(c.getLong(c.getColumnIndexOrThrow("msg_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("content")),
						c.getString(c.getColumnIndexOrThrow("update_time"))));
			}
		} finally {
			// Closed in finally so the cursor is released even when getColumnIndexOrThrow throws
			// for a missing column.
			c.close();
		}
		return result;
	}

	public synchronized void deleteAll() {
		// AUTOINCREMENT does not reuse the old ids after this delete, so new rows still sort after
		// anything saved earlier.
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}
}

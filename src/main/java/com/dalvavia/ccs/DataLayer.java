package com.dalvavia.ccs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local database: options (login, settings, counters) and the stored chats. Options are
 * cached in memory, as they are read from the UI thread, tasks, the game loop and the messaging
 * service.
 */
public class DataLayer extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ccs.db";
	private static final int DATABASE_VERSION = 1;

	private final HashMap<String, String> options = new HashMap<>();

	public DataLayer(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Cursor c = getReadableDatabase().query("options", new String[]{"key", "value"}, null, null, null, null, null);
		while (c.moveToNext()) {
			options.put(c.getString(0), c.getString(1));
		}
		c.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE options (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE chats (user TEXT PRIMARY KEY, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Returns def itself when the key has no stored value
	public synchronized String getOption(String key, String def) {
		String value = options.get(key);
		return value == null ? def : value;
	}

	public String getOption(String key) {
		return getOption(key, "");
	}

	public synchronized void setOption(String key, String value) {
		options.put(key, value);
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		getWritableDatabase().replace("options", null, values);
	}

	public synchronized List<Chat> getChats() {
		ArrayList<Chat> chats = new ArrayList<>();
		Cursor c = getReadableDatabase().query("chats", new String[]{"data"}, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			Chat chat = (Chat) InternetConnection.deserializeObject(c.getString(0));
			if (chat != null) {
				chats.add(chat);
			}
		}
		c.close();
		return chats;
	}

	// Stores a new or changed chat
	public synchronized void saveChat(Chat chat) {
		ContentValues values = new ContentValues();
		values.put("user", chat.user);
		values.put("data", chat.serialize());
		getWritableDatabase().replace("chats", null, values);
	}

	public synchronized void DestroyDataLayer() {
		close();
	}
}

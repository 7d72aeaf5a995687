/*
 * Names the database file and the single chat table that DatabaseUtil reads and writes. Version 2
 * is passed to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade for a file
 * stored with a lower version.
 */
package com.example.jingying02.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyHelper extends SQLiteOpenHelper {

	static String DB_NAME = "tvkuchat5.db";
	static String TABLE_NAME = "chat";

	public MyHelper(Context context) {
		super(context, DB_NAME, null, 2);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names here must match those used in DatabaseUtil's SQL and cursor lookups. Every
		// column except _id is TEXT, so counts and times are stored as strings.
		String sql = "CREATE TABLE " + TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY,id TEXT,fromid TEXT,toid TEXT,from_uname TEXT,to_uname TEXT,last_words TEXT,last_time TEXT,avatar TEXT,toavatar TEXT,unread_num TEXT,type TEXT);";
		Log.e("table oncreate", "create table");
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("update","update");
	}

}

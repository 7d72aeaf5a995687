/*
 * Stores and reads chat-list rows in a local SQLite table through the MyHelper subclass of
 * SQLiteOpenHelper. Each method gets a database from the shared helper, runs one statement or
 * query, and closes the database before returning. MessageListEntity fields are mapped to and from
 * the table's columns by name. Writes to an existing row find it by the auto-assigned _id key,
 * while queryById filters on the fromid and toid text columns. The only call order needed is
 * constructing the object with a Context before calling any method.
 */
package com.example.jingying02.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.jingying02.entity.MessageListEntity;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	/**
	 * One helper per instance; every method takes its database handle from it, so the table name
	 * and schema always come from MyHelper.
	 */
	private MyHelper helper;
	
	/**
	 * Building the helper does not open or create the database file; SQLiteOpenHelper does that on
	 * the first getWritableDatabase or getReadableDatabase call made below.
	 */
	public DatabaseUtil(Context context) {
		helper = new MyHelper(context);
	}

	//insert
	public boolean Insert(MessageListEntity chat)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// The statement leaves out _id, so SQLite assigns it, because an INTEGER PRIMARY KEY
		// column aliases the rowid. The eleven placeholders are bound by position, so the args
		// array must keep the same order as the column list.
		String sql = "insert into "+MyHelper.TABLE_NAME + "(id,fromid,toid,from_uname,to_uname,last_words,last_time,avatar,toavatar,unread_num,type) values (?,?,?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[]{chat.getId(), chat.getFromid(), chat.getToid(), chat.getFrom_uname(), chat.getTo_uname(), chat.getLast_words(), chat.getLast_time(), chat.getAvatar(), chat.getToavatar(), chat.getUnread_num(), chat.getType()};
		try {
			     db.execSQL(sql, args);
		// The result is decided here, but the finally block still closes the database before the
		// caller sees true. An SQLException jumps to the catch, and the method then ends with
		// false; any other runtime exception propagates after the close.
		return true;
		} catch (SQLException e) {
			
			Log.e("err", "insert failed");
		}finally{
			db.close();
		}
		return false;
		
	}
	//update
	public void Update(MessageListEntity chat,int _id)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", chat.getId());
		values.put("fromid", chat.getFromid());
		values.put("toid", chat.getToid());
		values.put("from_uname", chat.getFrom_uname());
		values.put("to_uname", chat.getTo_uname());
		values.put("last_words", chat.getLast_words());
		values.put("last_time", chat.getLast_time());
		values.put("avatar", chat.getAvatar());
		values.put("toavatar", chat.getToavatar());
		values.put("unread_num", chat.getUnread_num());
		// Matches the row by its _id key rendered as text, so _id 7 becomes the argument "7". If
		// no row has that _id, nothing changes, and the caller is not told because the
		// affected-row count is discarded.
		db.update(MyHelper.TABLE_NAME, values, "_id=?", new String[]{""+_id});
		db.close();
	}
	//delete
	public void Delete(int _id)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the row whose _id matches; an unknown _id deletes nothing and raises no error.
		db.delete(MyHelper.TABLE_NAME, "_id=?", new String[]{""+_id});
		db.close();
	}
	//query messagelist
	public List<MessageListEntity> queryAll()
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		List<MessageListEntity> charts = new ArrayList<MessageListEntity>();
		
		// Null arguments mean all columns, no filter and no ORDER BY, so the list order is
		// whatever SQLite returns. An empty table yields an empty list, not null.
		Cursor cursor = db.query(MyHelper.TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MessageListEntity chart = new MessageListEntity();
			// Column indexes are looked up by name on every row, so this mapping does not depend
			// on the column order in the CREATE TABLE statement.
			chart.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			chart.setId(cursor.getString(cursor.getColumnIndex("id")));
			chart.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
			chart.setToid(cursor.getString(cursor.getColumnIndex("toid")));
			chart.setFrom_uname(cursor.getString(cursor.getColumnIndex("from_uname")));
			chart.setTo_uname(cursor.getString(cursor.getColumnIndex("to_uname")));
			chart.setLast_words(cursor.getString(cursor.getColumnIndex("last_words")));
			chart.setLast_time(cursor.getString(cursor.getColumnIndex("last_time"))); 
			chart.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			chart.setToavatar(cursor.getString(cursor.getColumnIndex("toavatar")));
			chart.setUnread_num(cursor.getString(cursor.getColumnIndex("unread_num")));
			
			charts.add(chart);
			
		}
		db.close();
		return charts;
		
	}
	
	//query by sender and receiver id
		public List<MessageListEntity> queryById(int myselfid,int toid)
		{
			SQLiteDatabase db = helper.getReadableDatabase();
			List<MessageListEntity> charts = new ArrayList<MessageListEntity>();
			
			// Both ints become strings and are compared with TEXT columns, so a row matches only
			// if it stored exactly those characters. With myselfid 3 and toid 8, a row saved with
			// fromid "3" and toid "8" is returned, but the reverse pair, fromid "8" and toid "3",
			// is not.
			Cursor cursor = db.query(MyHelper.TABLE_NAME, new String[] {"_id","id","fromid","toid","from_uname","to_uname","last_words","last_time","avatar","toavatar","unread_num","type"}, "fromid=?  and toid=?", new String[]{""+myselfid,""+toid}, null, null, null);
			while (cursor.moveToNext()) {
				MessageListEntity chart = new MessageListEntity();
				chart.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				chart.setId(cursor.getString(cursor.getColumnIndex("id")));
				chart.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
				chart.setToid(cursor.getString(cursor.getColumnIndex("toid")));
				chart.setFrom_uname(cursor.getString(cursor.getColumnIndex("from_uname")));
				chart.setTo_uname(cursor.getString(cursor.getColumnIndex("to_uname")));
				chart.setLast_words(cursor.getString(cursor.getColumnIndex("last_words")));
				chart.setLast_time(cursor.getString(cursor.getColumnIndex("last_time"))); 
				chart.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				chart.setToavatar(cursor.getString(cursor.getColumnIndex("toavatar")));
				chart.setUnread_num(cursor.getString(cursor.getColumnIndex("unread_num")));
				chart.setType(cursor.getString(cursor.getColumnIndex("type")));
				
				charts.add(chart);
				
			}
			db.close();
			return charts;
			
		}
	
	
}

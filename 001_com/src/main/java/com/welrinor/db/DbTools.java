/*
 * Reads and writes rows of the local memory table, turning each row into a News object and each
 * News back into column values through DbOpenHelper. Each method calls openDatabase, runs a single
 * query, insert, update or delete, and then calls closeDatabase.
 */
package com.welrinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrinor.xlistview.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method opens the database itself and closes it before returning, so callers never
 * manage the connection. The cursor field is shared and reused by getMemory, so getMemory runs one
 * call at a time (a screen's onCreate and onResume both load the list).
 */
public class DbTools {

	private DbOpenHelper dbOpenHelper;
	SQLiteDatabase db = null;
	Cursor cursor=null;
	Context context;
	public DbTools(Context context){
		this.context=context;
		dbOpenHelper = new DbOpenHelper(context);//实例化
	}

	/**
	 * Closes the cursor left by the last getMemory query, so it must run after a query has
	 * assigned cursor.
	 */
	public void closeCursor(){
		if(!cursor.isClosed()){
			cursor.close();
		}
	}

	public void closeDatabase(){
		if(db!=null){
			db.close();
		}
	}
	/**
	 * Returns how many rows were deleted, which is 0 when no row has the given _id.
	 */
	public int deleteOneFromDbById(String tables,String ID){
		this.openDatabase();
		int row=0;
			row=db.delete(tables, "_id=?",
				new String[] { ID });
			this.closeDatabase();
		return row;

	}
	
	/**
	 * An i of -1 loads every type; any other value keeps only rows whose type equals i. page is
	 * the row limit, so i=2 with page "20" gives at most 20 rows of type 2, newest (highest _id)
	 * first.
	 */
	public synchronized List<News> getMemory(int i,String page){
		openDatabase();
		List<News> newss = new ArrayList<News>();
	        if(i==-1){
	        	cursor = db.rawQuery("select * from  memory order by _id desc limit 0,? ", new  String[]{page});
	        }else{
	        	cursor = db.rawQuery("select * from  memory where type=? order by _id desc limit 0,? ", new  String[]{i+"",page});        	
	        }
		while (cursor.moveToNext()) {
			News n = new News();
			// The numeric _id and type columns are stored in News as strings.
			n.setID(cursor.getInt(cursor.getColumnIndex("_id"))+"");
			n.setContents(cursor.getString(cursor.getColumnIndex("content")));
			n.setFlag(cursor.getInt(cursor.getColumnIndex("type"))+"");
			n.setTimes(cursor.getString(cursor.getColumnIndex("date")));
			n.setPaths(cursor.getString(cursor.getColumnIndex("paths")));
			n.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
			n.setPic(cursor.getInt(cursor.getColumnIndex("pic")));
			if (n != null) {
				newss.add(n);
			}
		}
		closeCursor();
		closeDatabase();
		return newss;
	}
	
	public long insertDataToMemory(String tables,News m){
		openDatabase();
		ContentValues values=new ContentValues();
		values.put("type", m.getFlag());
		values.put("content", m.getContents());
		values.put("date", m.getTimes());
		values.put("icon", m.getIcon());
		values.put("pic", m.getPic());
		values.put("paths", m.getPaths());
		// "_id" is passed as the null-column hack; insert returns the new row id, or -1 on
		// failure.
		long row=db.insert(tables, "_id", values);
		closeDatabase();
		return row;
	}
	
	public void openDatabase(){
		// Reuses a handle that is still open and gets a new one after closeDatabase has closed it.
		if(db==null || !db.isOpen()){
			db=dbOpenHelper.getWritableDatabase();
		}
	}
	
	public long updataDataToMemory(String tables,News m,String id){
		openDatabase();
		ContentValues values=new ContentValues();
		values.put("type", m.getFlag());
		values.put("content", m.getContents());
		values.put("date", m.getTimes());
		values.put("icon", m.getIcon());
		values.put("pic", m.getPic());
		values.put("paths", m.getPaths());
		Log.i("TAG", "发表sd卡放假"+id);
		// Returns the number of rows changed, which is 0 when no row has that _id.
		long row=db.update(tables, values, "_id=?", new String[]{id});
		closeDatabase();
		return row;
	}
	
}

/*
 * Reads and writes rows of the moyu table in the database opened by MoyuSQLite, converting between
 * Moyu objects and ContentValues or cursor rows. Each call asks the helper for a writable database
 * and keeps it in the shared db field. None of the methods closes it, so the helper keeps the same
 * open connection between calls. add lets SQLite assign _id, while update and delete choose the
 * row by id.
 */
package com.pelsalio.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.pelsalio.sqlite.MoyuSQLite.MoyuColumns;

import java.util.ArrayList;
import java.util.List;

public class MoyuDao {
	String[] ColumnsStrings = new String[] { BaseColumns._ID,
			MoyuColumns.TITLE, MoyuColumns.CONTENT, MoyuColumns.BELONG,
			MoyuColumns.TIME, MoyuColumns.SUPERS };
	private MoyuSQLite ms;
	private SQLiteDatabase db;

	public MoyuDao(Context context) {
		ms = new MoyuSQLite(context);
	}

	/**
	 * id is not put, so SQLite assigns _id as the next rowid; the return is that new row id, or -1
	 * if the insert fails.
	 */
	public long add(Moyu m) {
		Log.i("Moyu", "Moyu" + m.toString());
		db = ms.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(MoyuColumns.TITLE, m.getTitle());
		cv.put(MoyuColumns.CONTENT, m.getContent());
		cv.put(MoyuColumns.TIME, m.getTime());
		cv.put(MoyuColumns.LATLNGX, m.getLatlngx());
		cv.put(MoyuColumns.LATLNGY, m.getLatlngy());
		cv.put(MoyuColumns.SUPERS, m.getSupers());
		cv.put(MoyuColumns.MARKS, m.getMarks());
		cv.put(MoyuColumns.BELONG, m.getBelong());
		return db.insert(MoyuSQLite.MOYU, null, cv);
	}

	public int delete(int id) {
		db = ms.getWritableDatabase();
		// The id is concatenated into the where clause, so 7 gives "_id= 7"; the return is the
		// number of rows removed, 0 when no row has that id.
		return db.delete(MoyuSQLite.MOYU, BaseColumns._ID + "= " + id, null);
	}

	/**
	 * Returns every row ordered by _id ascending, or an empty list for an empty table. Columns are
	 * looked up by name, so the order produced by select * does not matter.
	 */
	public List<Moyu> getAllmoyu() {
		db = ms.getWritableDatabase();
		List<Moyu> moyu = new ArrayList<Moyu>();
		List<String> info = new ArrayList<String>();
		Cursor c = db.rawQuery("select * from " + MoyuSQLite.MOYU
				+ " order by " + BaseColumns._ID + " asc", null);
		while (c.moveToNext()) {
			Moyu m = new Moyu();
			m.setId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
			m.setTitle(c.getString(c.getColumnIndex(MoyuColumns.TITLE)));
			m.setContent(c.getString(c.getColumnIndex(MoyuColumns.CONTENT)));
			m.setTime(c.getString(c.getColumnIndex(MoyuColumns.TIME)));
			m.setLatlngx(c.getString(c.getColumnIndex(MoyuColumns.LATLNGX)));
			m.setLatlngy(c.getString(c.getColumnIndex(MoyuColumns.LATLNGY)));
			m.setMarks(c.getString(c.getColumnIndex(MoyuColumns.MARKS)));
			m.setSupers(c.getString(c.getColumnIndex(MoyuColumns.SUPERS)));
			m.setBelong(c.getString(c.getColumnIndex(MoyuColumns.BELONG)));
			Log.i("Moyus", m + "--");
			moyu.add(m);
		}
		c.close();
		return moyu;
	}

	/**
	 * All eight data columns are overwritten, so a null field in m writes NULL. The row is chosen
	 * by m.getId(); an id with no matching row changes nothing and returns 0.
	 */
	public int update(Moyu m) {
		db = ms.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(MoyuColumns.TITLE, m.getTitle());
		cv.put(MoyuColumns.CONTENT, m.getContent());
		cv.put(MoyuColumns.TIME, m.getTime());
		cv.put(MoyuColumns.BELONG, m.getBelong());
		cv.put(MoyuColumns.LATLNGX, m.getLatlngx());
		cv.put(MoyuColumns.LATLNGY, m.getLatlngy());
		cv.put(MoyuColumns.MARKS, m.getMarks());
		cv.put(MoyuColumns.SUPERS, m.getSupers());
		return db.update(MoyuSQLite.MOYU, cv, BaseColumns._ID + "= "+ m.getId(), null);
	}
}

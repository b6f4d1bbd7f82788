/*
 * Opens memory.db and creates the memory table the first time it is used. onUpgrade is empty, so
 * raising VERSION runs no migration and an existing table keeps its old columns.
 */
package com.welrinor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local memoir database used by DbTools: table memory, one row per memoir.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "memory.db";
	private static final int VERSION = 1;

	public DbOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is assigned automatically; all paths of a memoir share the single text column paths.
		db.execSQL("create table memory (_id integer primary key autoincrement,type integer,content text,date text,paths text,icon integer,pic integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

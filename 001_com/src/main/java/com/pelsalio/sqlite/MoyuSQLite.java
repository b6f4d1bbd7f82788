/*
 * Opens moyu.db at schema version 1 and, when the file does not exist yet, creates the moyu and
 * migratebranch tables in onCreate. MoyuColumns holds the column names MoyuDao uses for
 * ContentValues keys and cursor lookups, so they must match the names in the create statements.
 */
package com.pelsalio.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MoyuSQLite extends SQLiteOpenHelper{
	private static final String DBNAME = "moyu.db";
	/**
	 * onUpgrade is called only when this number is higher than the version stored in an existing
	 * database.
	 */
	private static final int VERSION = 1;
	public static final String MOYU = "moyu";
	public static final String MIGRATEBRANCH = "migratebranch";
	/**
	 * _id integer primary key aliases the rowid, so inserts that omit _id get the next number.
	 * Column names must agree with MoyuColumns, e.g. CONTENT is "Contents", TIME is "Times" and
	 * BELONG is "OurFamilyId".
	 */
	String createTable="create table moyu (_id integer primary key,Title varchar(100),Contents varchar(500),LatLngX double,LatLngY double,Marks integer,Supers integer,Times varchar(100),OurFamilyId integer)";
	
	String createTable2="create table migratebranch (_id integer primary key,Marks integer,Info varchar(100),OurFamilyId integer)";
	
	public MoyuSQLite(Context context ) {
		super(context, DBNAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
		db.execSQL(createTable2);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * _ID, inherited from BaseColumns, supplies "_id"; INFO names a migratebranch column rather
	 * than a moyu one.
	 */
	public class MoyuColumns implements BaseColumns{
		public static final String MARKID = "MarkID";
		public static final String TITLE = "Title";
		public static final String CONTENT = "Contents";
		public static final String LATLNGX = "LatLngX";
		public static final String LATLNGY = "LatLngY";
		public static final String MARKS = "Marks";
		public static final String SUPERS = "Supers";
		public static final String BELONG = "OurFamilyId";
		public static final String TIME = "Times";
		public static final String INFO = "Info";
	}
	
}

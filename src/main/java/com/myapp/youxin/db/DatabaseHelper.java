/*
 * Shares one SQLiteOpenHelper for the database file and counts open borrowers: getDb adds one,
 * release subtracts one and closes the connection only when the count reaches zero. With two
 * borrowers, the first release leaves 1 and the database open, so each getDb needs exactly one
 * release.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static DatabaseHelper dh;
	private static final int version = 1;
	private static final String DB_NAME = "mydata.db";
	
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	private static DatabaseHelper getInstance(Context c) {
		if (dh == null)
			dh = new DatabaseHelper(c);
		return dh;
	}
	
	private static int count = 0;
	public static synchronized SQLiteDatabase getDb(Context c) {
		SQLiteDatabase db = getInstance(c).getReadableDatabase();
		count++;
		return db;
	}
	
	public static synchronized void release(SQLiteDatabase db) {
		count--;
		if(count == 0) { 
			db.close();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

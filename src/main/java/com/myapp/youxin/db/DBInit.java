/*
 * Creates the user, msg and session SQLite tables and is the base class that supplies the context
 * and current user to the other DB classes. init first drops any existing table that lacks an
 * expected column, then creates each table that is absent, so an outdated table is rebuilt empty.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;

public class DBInit {
	
	protected Context c;
	
	/**
	 * The current user is captured once, at construction; subclasses use its id to scope rows, so
	 * a user switch needs a new instance.
	 */
	protected User my;
	
	public DBInit(Context c){
		this.my=MyApp.getApp(c).getCurrentUser();
		this.c=c;
	}
	
	public void init(){
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		// This must run before the existence checks so that any table dropped here is recreated
		// below.
		checkColum(db);
		if(!checkExist("user", db)){
			String sql="create table user(id int,online int,vip int,myId int,json text)";
			db.execSQL(sql);
		}
		if(!checkExist("msg", db)){
			String sql="create table msg(sequence integer primary key autoincrement," +
					"id varchar(255),myId int,sender int,accepter int,state int,groupId int,senderName varchar(255)," +
					"groupName varchar(255),content text,date number(11)," +
					"flag int,description varchar(30),type int,tag varchar(255),avator varchar(255))";
			db.execSQL(sql);
		}
		if(!checkExist("session", db)){
			String sql="create table session(id int,myId int," +
					"avator varchar(255),name varchar(20),type int,content text,date number(11))";
			db.execSQL(sql);
		}
		DatabaseHelper.release(db);
	}
	
	public boolean checkExist(String tableName,SQLiteDatabase db) { 
		boolean result = false; 
		String sql = "select count(*) from sqlite_master where type='table' and name=?"; 
		Cursor cursor = db.rawQuery(sql, new String[]{tableName});
		// count(*) always yields one row, so the result is true when sqlite_master lists at least
		// one table with that name.
		if (cursor.moveToNext()) { 
			int count = cursor.getInt(0); 
			if (count > 0) { 
				result = true; 
			} else {
				result = false;
			}
		}
		return result; 
	}
	
	// Drops a table whose expected columns cannot be queried, so init() recreates it
	public void checkColum(SQLiteDatabase db) {
		String sql_user = "select id,online,myId,json,vip from user";
		String sql_msg = "select sequence,avator,description,groupName,type,tag,groupId from msg";
		String sql_session = "select avator,myId,name,type from session";
		// A probe select that names a missing column throws, and the catch drops that table; each
		// table has its own try, so one failure does not skip the checks on the others.
		try {
			if(checkExist("user", db)){
				db.rawQuery(sql_user, null);
			}
		} catch (Exception e) {
			db.execSQL("drop table user");
		}
		try {
			if(checkExist("msg", db)){
				db.rawQuery(sql_msg, null);
			}
		} catch (Exception e) {
			db.execSQL("drop table msg");
		}
		try {
			if(checkExist("session", db)){
				db.rawQuery(sql_session, null);
			}
		} catch (Exception e) {
			db.execSQL("drop table session");
		}
	}
	
	public void delete(SQLiteDatabase db){
		if(checkExist("user", db)){
			db.execSQL("drop table user");
		}
		if(checkExist("msg", db)){
			db.execSQL("drop table msg");
		}
		if(checkExist("session", db)){
			db.execSQL("drop table session");
		}
	}
}

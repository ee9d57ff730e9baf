/*
 * Reads and writes rows of the session table, each scoped to the owner id from my.getId() and
 * keyed by id, type and that owner id together. addSession inserts a row when none matches and
 * overwrites it otherwise, and getSession lists rows newest date first. The delete methods remove
 * one key, every row of the owner, or rows older than three days. Every method borrows a
 * connection from DatabaseHelper.getDb and hands it back with release.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.youxin.model.Session;

import java.util.ArrayList;
import java.util.List;

public class DBSession extends DBInit{

	public DBSession(Context c) {
		super(c);
	}
	
	public List<Session> getSession() {
		// Here c is still the inherited field; the local Cursor c declared on the next line
		// shadows it from then on.
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		Cursor c = null;
		List<Session> list = new ArrayList<Session>();
		try {
			String sq="select * from session where myId=? order by date desc";
			c = db.rawQuery(sq, new String[]{my.getId()+""});
			while(c.moveToNext()) {
				Session s = new Session();
				s.setId(c.getInt(c.getColumnIndex("id")));
				s.setName(c.getString(c.getColumnIndex("name")));
				s.setType(c.getInt(c.getColumnIndex("type")));
				s.setContent(c.getString(c.getColumnIndex("content")));
				s.setDate(c.getLong(c.getColumnIndex("date")));
				s.setAvator(c.getString(c.getColumnIndex("avator")));
				list.add(s);
			} 
		}catch(Exception e) {
			
		}finally {
			if(c != null)
				c.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
	
	public void clear() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("session", "myId=?", new String[]{my.getId()+""});
		DatabaseHelper.release(db);
	}
	
	public void deleteById(int id,int type) { 
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("session","myId=? and id=? and type=?",new String[] {my.getId()+"",id+"",type+""});
		DatabaseHelper.release(db);
	}
	
	/**
	 * Synchronized so the count-then-write pair below runs one call at a time on this instance.
	 */
	public synchronized void addSession(Session s) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		Cursor c = null;
		try {
			c = db.rawQuery("select count(*) as count from session where id = ? and type=? and myId=?", new String[] {s.getId()+"",s.getType()+"",my.getId()+""});
			int count = 0;
			if(c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("count"));
			}
			
			ContentValues values = new ContentValues();
			values.put("id", s.getId());
			values.put("name", s.getName());
			values.put("content", s.getContent());
			values.put("type", s.getType());
			values.put("myId", my.getId());
			values.put("date", s.getDate());
			values.put("avator", s.getAvator());
			// No matching row gives an insert; an existing row has all its columns replaced.
			if(count == 0) {
				db.insert("session", null, values);
			}else {
				db.update("session", values, "id=? and type=? and myId=?", new String[]{s.getId()+"",s.getType()+"",my.getId()+""});
			}
		} catch (Exception e) {
			return;
		} finally {
			if(c != null)
				c.close();
			DatabaseHelper.release(db);
		}
		
	}
	
	public void delExpire() {
		// Cutoff in milliseconds: 3*24*3600*1000 = 259,200,000 ms before now.
		long t = System.currentTimeMillis()-3*24*3600*1000L;
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("session", "myId=? and date<?", new String[]{my.getId()+"",t+""});
		DatabaseHelper.release(db);
	}
	
}

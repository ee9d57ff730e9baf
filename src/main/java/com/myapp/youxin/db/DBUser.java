/*
 * Stores one row per user for the owner id from my.getId(), holding the whole User as JSON next to
 * separate online and vip columns used for sorting. addUser writes only when getUserById finds no
 * row, and updateUser rewrites those three columns of an existing row. Reads parse the JSON back,
 * either into User or into generic maps, and report failures as null or zero depending on the
 * method.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBUser extends DBInit{
	
	public DBUser(Context c) {
		super(c);
	}

	/**
	 * Synchronized so two calls for the same id cannot both pass the lookup and insert twice;
	 * getUserById borrows and releases its own connection first.
	 */
	public synchronized void addUser(User user) {
		if (getUserById(user.getId()) == null) {
			SQLiteDatabase db = DatabaseHelper.getDb(c);
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			values.put("online", user.getOnline());
			values.put("vip", user.getVip());
			values.put("myId", my.getId());
			values.put("json", JSON.toJSONString(user));
			db.insert("user", null, values);
			DatabaseHelper.release(db);
		}
	}

	/** @return false when the database refused the update */
	public boolean updateUser(User user) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		try {
			ContentValues values = new ContentValues();
			values.put("online", user.getOnline());
			values.put("vip", user.getVip());
			values.put("json", JSON.toJSONString(user));
			// The count of changed rows is not checked, so a user with no stored row still yields
			// true.
			db.update("user", values, "id=? and myId=?", new String[]{user.getId()+"",my.getId()+""});
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			DatabaseHelper.release(db);
		}
	}
	
	public List<Map> loadUserList() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		// Sort key d puts online users first: online 1 with vip 3 gives 103, online 0 with vip 5
		// gives 5.
		String s = "select *,(online*100+vip) as d from user where myId=? order by d desc";
		Cursor c = db.rawQuery(s, new String[]{my.getId()+""});
		List<Map> list = new ArrayList<Map>();
		try {
			while (c.moveToNext()) {
				String json = c.getString(c.getColumnIndex("json"));
				list.add(JSON.parseObject(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null, not a partial list, when any row fails to read or parse.
			return null;
		} finally {
			if (c != null)
				c.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
	
	public User getUserById(int id) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String s = "select * from user where id=? and myId=?";
		Cursor c = db.rawQuery(s,new String[]{ id + "",my.getId()+""});
		try {
			// No stored row for this id and owner gives null, as does a parse failure below.
			if (!c.moveToFirst())
				return null;
			String json = c.getString(c.getColumnIndex("json"));
			return JSON.parseObject(json,User.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null)
				c.close();
			DatabaseHelper.release(db);
		}
	}
	
	public void deleteAllUser() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("user", "myId=?", new String[]{my.getId()+""});
		DatabaseHelper.release(db);
	}
	
	public int countAllUser() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String s = "select count(*) as count from user where myId=?";
		Cursor c = db.rawQuery(s,new String[]{my.getId()+""});
		int count = 0;
		try {
			// count(*) yields one row; if reading it fails anyway the result stays 0.
			c.moveToNext();
			count = c.getInt(c.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if (c != null)
				c.close();
			DatabaseHelper.release(db);
		}
		return count;
	}
	
	public void deleteById(int friendId) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("user", "id=? and myId=?", new String[]{friendId+"",my.getId()+""});
		DatabaseHelper.release(db);
	}
	
	public Set<Integer> LoadAllFriendIds() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String s = "select id from user where myId=?";
		Cursor c = db.rawQuery(s, new String[]{my.getId()+""});
		try {
			Set<Integer> set = new HashSet<Integer>();
			while (c.moveToNext()) {
				set.add(c.getInt(c.getColumnIndex("id")));
			}
			return set;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.close();
			DatabaseHelper.release(db);
		}
	}
	
}

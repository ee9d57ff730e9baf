/*
 * Stores and queries chat messages in the msg table for the current user, and every query and
 * insert is filtered or tagged with myId so that accounts on the same device keep separate
 * histories. Rows come in from a Msg through getContentValues and go out as string-keyed maps
 * through getMsg. The description column separates conversation kinds ("privilege", "groupChat",
 * "roomChat", "checkMessage", "bbsMessage"), and flag 0 marks a row as unread. Each method opens
 * the database from DatabaseHelper and releases it within the same call; most reads swallow
 * exceptions and return an empty list, null or 0.
 */
package com.myapp.youxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.youxin.model.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DBMsg extends DBInit{
	
	public DBMsg(Context c){
		super(c);
	}
	
	/**
	 * A message whose id already exists for this user is ignored and false is returned; otherwise
	 * it is inserted and true is returned.
	 */
	public synchronized boolean addMessage(Msg msg) {
		if(loadById(msg.getId())!=null)
			return false;
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values = getContentValues(msg);
		db.insert("msg", null, values);
		// A shake message also gets a second row: the passed Msg is changed in place into a
		// "privilege" note whose content is its tag, with a fresh random id so it does not collide
		// with the first row.
		if(msg.getType()==Msg.TYPE_SHAKE){
			msg.setContent(msg.getTag());
			msg.setType(Msg.TYPE_NOTE);
			msg.setDescription("privilege");
			msg.setId(UUID.randomUUID().toString());
			values=getContentValues(msg);
			db.insert("msg", null, values);
		}
		DatabaseHelper.release(db);
		return true;
	}

	/**
	 * Copies the current cursor row into a map keyed by column name; the myId and sequence columns
	 * are left out.
	 */
	private Map<String,Object> getMsg(Cursor c) {
		Map<String,Object> item=new HashMap<String,Object>();
		item.put("id", c.getString(c.getColumnIndex("id")));
		item.put("state", c.getInt(c.getColumnIndex("state")));
		item.put("accepter", c.getInt(c.getColumnIndex("accepter")));
		item.put("sender", c.getInt(c.getColumnIndex("sender")));
		item.put("content", c.getString(c.getColumnIndex("content")));
		item.put("date", c.getLong(c.getColumnIndex("date")));
		item.put("flag", c.getInt(c.getColumnIndex("flag")));
		item.put("groupId", c.getInt(c.getColumnIndex("groupId")));
		item.put("type", c.getInt(c.getColumnIndex("type")));
		item.put("tag", c.getString(c.getColumnIndex("tag")));
		item.put("description", c.getString(c.getColumnIndex("description")));
		item.put("senderName", c.getString(c.getColumnIndex("senderName")));
		item.put("groupName", c.getString(c.getColumnIndex("groupName")));
		item.put("avator", c.getString(c.getColumnIndex("avator")));
		return item;
	}
	
	/**
	 * Returns the rows with one description for the current user, newest insert first, because
	 * sequence is the autoincrement key.
	 */
	public List<Map<String,Object>> loadByDesc(String desc){
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		Cursor c = null;
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		try {c = db.rawQuery("select * from msg where description = ? and myId=? order by sequence DESC",
					new String[] { desc,""+my.getId()});
			while (c.moveToNext()) {
				list.add(getMsg(c));
			}
		} catch (Exception e) {
		} finally {
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
	
	/**
	 * Counts unread (flag 0) rows in one conversation: id is the group id for group and room chats
	 * and the sender for "privilege" and "checkMessage". Type 3 rows are excluded from the chat
	 * counts but included for checkMessage, and any failure returns 0.
	 */
	public int loadUnReadCount(int id, String desc) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String sql = "";
		if(desc.equals("groupChat")||desc.equals("roomChat")){
			sql="select count(*) as count from msg " +
			" where description='"+desc+"' and groupId=? and myId=? and flag=0 and type!=3";
		}else if(desc.equals("privilege")){
			sql="select count(*) as count from msg " +
			" where description='"+desc+"' and sender=? and myId=? and flag=0 and type!=3";
		}else if(desc.equals("checkMessage")){
			sql="select count(*) as count from msg " +
			" where description='"+desc+"' and sender=? and myId=? and flag=0";
		}
		Cursor c = null;
		int count = 0;
		try {
			// Every branch binds the same two arguments: the conversation id, then the current
			// user's id.
			c = db.rawQuery(sql, new String[] { "" + id,"" + my.getId() });
			c.moveToFirst();
			count = c.getInt(c.getColumnIndex("count"));
		} catch (Exception e) {
		} finally {
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return count;
	}
	
	/**
	 * Rewrites every column of the current user's row that has msg's id.
	 */
	public void update(Msg msg) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values = getContentValues(msg);
		db.update("msg", values, "id=? and myId=?",
				new String[] { "" + msg.getId(),""+my.getId() });
		DatabaseHelper.release(db);
	}

	private ContentValues getContentValues(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("id", msg.getId());
		values.put("sender", msg.getSender());
		values.put("accepter", msg.getAccepter());
		values.put("content", msg.getContent());
		values.put("date", msg.getDate());
		values.put("flag", msg.getFlag());
		values.put("description", msg.getDescription());
		values.put("state", msg.getState());
		values.put("type", msg.getType());
		values.put("tag", msg.getTag());
		values.put("groupId", msg.getGroupId());
		values.put("senderName", msg.getSenderName());
		values.put("groupName", msg.getGroupName());
		values.put("avator", msg.getAvator());
		// myId always comes from the current user, never from msg.
		values.put("myId", my.getId());
		return values;
	}

	/**
	 * Removes one message by id, but only among the current user's rows.
	 */
	public void delete(String id) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		db.delete("msg", "id=? and myId=?", new String[] { id,""+my.getId() });
		DatabaseHelper.release(db);
	}

	/**
	 * Returns the first matching row as a map, or null when there is no match or the query fails.
	 */
	public Map<String,Object> loadById(String id) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		Cursor c = null;
		try {
			c = db.rawQuery("select * from msg where id=? and myId=?",
					new String[] { id,""+my.getId() });
			if (c.moveToFirst()) {
				return getMsg(c);
			}
		} catch (Exception e) {
		} finally {
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return null;
	}
	
	/**
	 * Marks every checkMessage row of the current user as read, whatever its sender.
	 */
	public void markCheckMessage() {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values=new ContentValues();
		values.put("flag", Msg.FLAG_READ);
		db.update("msg", values, "description=? and myId=?", new String[]{"checkMessage",""+my.getId()});
		DatabaseHelper.release(db);
	}

	/**
	 * Rows change only for the group, room or privilege descriptions; any other desc leaves the
	 * table untouched.
	 */
	public void markMsg(int id,String desc) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values=new ContentValues();
		values.put("flag", Msg.FLAG_READ);
		if("groupChat".equals(desc)||"roomChat".equals(desc)){
			db.update("msg", values, "groupId=? and myId=? and description=?", new String[]{""+id,""+my.getId(),desc});
		}else if("privilege".equals(desc)){
			db.update("msg", values, "sender=? and myId=? and description=?", new String[]{""+id,""+my.getId(),"privilege"});
		}
		DatabaseHelper.release(db);
	}

	/**
	 * Returns at most the 100 latest private messages with friendId, oldest first, counting rows
	 * in both directions: with 130 rows, start is 30, so rows 31 to 130 in sequence order come
	 * back.
	 */
	public List<Map<String,Object>> getPrivilegeMsg(int friendId) {
		int size=100;
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		Cursor cursor=null;
		String sql="select count(*) as count from msg where (sender=? or accepter=?) and myId=? and description='privilege'";
		String[] arr={""+friendId,""+friendId,""+my.getId()};
		int start=0;
		try {
			cursor=db.rawQuery(sql, arr);
			cursor.moveToFirst();
			int count=cursor.getInt(cursor.getColumnIndex("count"));
			if(count>size)
				start=count-size;
			// The offset is bound as a parameter, while the window size is concatenated into the
			// SQL text.
			sql="select * from msg where (sender=? or accepter=?) and myId=? and description='privilege' order by sequence limit "+size+" offset ?";
			cursor=db.rawQuery(sql, new String[]{friendId+"", friendId+"",my.getId()+"",start+""});
			while(cursor.moveToNext()){
				list.add(getMsg(cursor));
			}
		} catch (Exception e) {
		} finally {
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return list;
	}

	/**
	 * Returns one page of the private conversation in ascending sequence order, so offset 0 starts
	 * at the oldest message.
	 */
	public List<Map<String,Object>> getPrivilegeByPage(int friendId, int limit,int offset) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		int myId=my.getId();
		Cursor cursor=null;
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		try {
			String sql="select * from msg where (sender=? or accepter=?) and myId=?"+
			"and description='privilege' order by sequence limit ? offset ?";
			cursor=db.rawQuery(sql, new String[]{friendId+"",friendId+"",myId+"",limit+"",offset+""});
			while(cursor.moveToNext()){
				list.add(getMsg(cursor));
			}
		} catch (Exception e) {
		}finally{
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
	
	/**
	 * Counts the same rows that getPrivilegeByPage pages through; on failure it prints the stack
	 * trace and returns 0.
	 */
	public int getPrivilegeCount(int friendId) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		int count=0;
		String sql = "select count(*) as count from msg where (sender=? or accepter=?) " +
		"and myId=? and description='privilege'";
		String[] arr = { friendId + "", friendId + "", my.getId() + "" };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, arr);
			c.moveToFirst();
			count = c.getInt(c.getColumnIndex("count"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return count;
	}

	/**
	 * Deletes the whole private conversation with friendId for the current user, in both
	 * directions.
	 */
	public void clearByFriend(int friendId) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		db.delete("msg", "(sender=? or accepter=?) and myId=? and description='privilege'", new String[]{friendId+"",friendId+"",my.getId()+""});
		DatabaseHelper.release(db);
	}

	/**
	 * Pages the same way as getPrivilegeByPage, but within one group and description.
	 */
	public List<Map<String,Object>> getGroupByPage(int groupId, int limit,int offset,String desc) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		Cursor cursor=null;
		try {
			int myId=my.getId();
			String sql="select * from msg where groupId=? " +
			"and myId=?and description=? order by sequence limit ? offset ?";
			cursor=db.rawQuery(sql, new String[]{groupId+"", myId+"",desc,limit+"",offset+""});
			while(cursor.moveToNext()){
				list.add(getMsg(cursor));
			}
		} catch (Exception e) {
		} finally {
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return list;
	}

	public int getGroupCount(int groupId,String desc) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		int count=0;
		int myId=my.getId();
		String sql="select count(*) as count from msg where groupId=? and myId=? and description=?";
		Cursor cursor=null;
		try {
			cursor=db.rawQuery(sql, new String[]{groupId+"",myId+"",desc});
			cursor.moveToFirst();
			count=cursor.getInt(cursor.getColumnIndex("count"));
		} catch (Exception e) {
		}finally{
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return count;
	}

	public void clearByGroup(int groupId,String desc) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		db.delete("msg", "groupId=? and myId=? and description=?", new String[]{groupId+"",my.getId()+"",desc});
		DatabaseHelper.release(db);
	}

	/**
	 * Returns the latest date among type 3 messages sent to or from the user for the current
	 * account, or 0 if the query fails.
	 */
	public long loadTimestampByUser(int id) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String sql="select max(date) as time from msg where (sender=? or accepter=?) and myId=?and type=3";
		Cursor c=null;
		long time=0;
		try {
			c = db.rawQuery(sql, new String[]{id+"",id+"",my.getId()+""});
			if(c.moveToNext()){
				time=c.getLong(c.getColumnIndex("time"));
			}
		} catch (Exception e) {
		}finally{
			if(c!=null){
				c.close();
			}
			DatabaseHelper.release(db);
		}
		return time;
	}

	/**
	 * Same as loadTimestampByUser, but over the type 3 messages in one group.
	 */
	public long loadTimestampByGroup(int id) {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		String sql="select max(date) as time from msg where  groupId=? and myId=? and type=3";
		Cursor c=null;
		long time=0;
		try {
			c = db.rawQuery(sql, new String[]{id+"",my.getId()+""});
			if(c.moveToNext()){
				time=c.getLong(c.getColumnIndex("time"));
			}
		} catch (Exception e) {
		}finally{
			if(c!=null){
				c.close();
			}
			DatabaseHelper.release(db);
		}
		return time;
	}
 
	/**
	 * Works like getPrivilegeMsg with a window of 150: for 200 rows, start is 50 and the latest
	 * 150 come back oldest first.
	 */
	public List<Map<String,Object>> getGroupMsg(int groupId, String desc) { 
		int size=150;
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		String sql="select count(*) as count from msg where groupId=? and myId=? and description=?";
		String[] arr={groupId+"",my.getId()+"",desc};
		int start=0;
		Cursor cursor=null;
		try {
			cursor=db.rawQuery(sql, arr);
			cursor.moveToFirst();
			int count=cursor.getInt(cursor.getColumnIndex("count"));
			if(count>size) start=count-size;
			sql="select * from msg where groupId=? and myId=? and description=? order by sequence limit "+size+" offset ?";
			cursor=db.rawQuery(sql, new String[]{groupId+"",my.getId()+"",desc,start+""});
			while(cursor.moveToNext()){
				list.add(getMsg(cursor));
			}
		} catch (Exception e) {
		} finally {
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return list;
	}

	public void updateState(Msg msg) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values=new ContentValues();
		values.put("state", msg.getState());
		// The state<=? condition means a state can only stay the same or rise: a row at state 2 is
		// left unchanged by a Msg with state 1.
		db.update("msg", values, "id=? and state<=?", new String[]{msg.getId(),msg.getState()+""});
		DatabaseHelper.release(db);
	}

	/**
	 * Counts unhandled (flag 0) checkMessage rows for the current user; count(*) returns exactly
	 * one row, so moveToLast lands on it.
	 */
	public int loadUnHandCheckMsg() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		int count=0;
		Cursor c=null;
		try {
			String sql = "select count(*) as count from msg " +
			"where description='checkMessage' and myId=? and flag=0";
			c=db.rawQuery(sql, new String[]{""+my.getId()});
			if(c.moveToLast()){
				count=c.getInt(c.getColumnIndex("count"));
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return count;
	}
	
	/**
	 * Returns one page of the current user's BBS messages, newest first.
	 */
	public List<Map<String,Object>> loadBBSMsg(int limit,int offset) {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		int myId=my.getId();
		Cursor cursor=null;
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		try {
			String sql="select * from msg where myId=?" +
			"and description=?  order by sequence desc limit ? offset ?";
			cursor=db.rawQuery(sql, new String[]{myId+"","bbsMessage",limit+"",offset+""});
			while(cursor.moveToNext()){
				list.add(getMsg(cursor));
			}
		} catch (Exception e) {
		} finally {
			if(cursor!=null)
				cursor.close();
			DatabaseHelper.release(db);
		}
		return list;
	}
	
	/**
	 * Counts the current user's unread BBS messages; returns 0 on failure.
	 */
	public int loadUnReadBBSCount() {
		SQLiteDatabase db = DatabaseHelper.getDb(c);
		int count=0;
		Cursor c=null;
		try {
			String sql = "select count(*) as count from msg " +
			"where description=? and myId=? and flag=0";
			c=db.rawQuery(sql, new String[]{"bbsMessage",my.getId()+""});
			if(c.moveToLast()){
				count=c.getInt(c.getColumnIndex("count"));
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
			DatabaseHelper.release(db);
		}
		return count;
	}
	
	/**
	 * Marks every BBS message of the current user as read.
	 */
	public void markAllBBS() {
		SQLiteDatabase db=DatabaseHelper.getDb(c);
		ContentValues values=new ContentValues();
		values.put("flag", Msg.FLAG_READ);
		db.update("msg", values, "description=? and myId=?", new String[]{"bbsMessage",my.getId()+""});
		DatabaseHelper.release(db);
	}

}

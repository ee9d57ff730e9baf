/*
 * Keeps small app values in a Share store named "BEAN": raw strings, a friend id, the current user
 * and current group as JSON, and JSON lists kept separately for each signed-in user. List keys get
 * ":" plus the current user's id appended, so setList, getList and getMyGroupById need MyApp to
 * already hold a current user. When the stored user or group list cannot be parsed, the whole
 * store is cleared and null is returned.
 */
package com.myapp.youxin.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.Group;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.db.Share;

import java.util.List;
import java.util.Map;

public class BeanData {
	private static final String FILE="BEAN";
	public static final String MYGROUP="myGroups";
	public static final String FRIEND="friendId";
	public static final String MY="user";
	
	public static void put(Context c,String key,String value){
		Share sp=new Share(c,FILE);
		sp.putValue(key, value);
	}
	
	public static String get(Context c,String key){
		Share sp=new Share(c,FILE);
		return sp.getValue(key);
	}
	
	/**
	 * The key becomes key + ":" + userId, for example "myGroups:7" for user 7, and a null list is
	 * stored as an empty string.
	 */
	public static void setList(Context c, String key,List<Map> list) {
		Share sp=new Share(c,FILE);
		int userId=MyApp.getApp(c).getCurrentUser().getId();
		String k=key+":"+userId;
		if(list==null)
			sp.putValue(k, "");
		else
			sp.putValue(k, JSON.toJSONString(list));
	}
	
	public static Group getMyGroupById(Context c,int id){
		Share sp=new Share(c,FILE);
		try{
			int userId=MyApp.getApp(c).getCurrentUser().getId();
			// This builds the same key that setList builds for MYGROUP, so it reads the list saved
			// by setList(c, MYGROUP, ...) for the current user.
			String k="myGroups"+":"+userId;
			String value=sp.getValue(k);
			if(!CommonUtil.checkObj(value))
				return null;
			List<Group> list=JSON.parseArray(value,Group.class);
			for(Group g:list){
				if(id==g.getId()){
					return g;
				}
			}
		}catch(Exception e){
			// Any parse or lookup failure clears every entry in the BEAN store, not just this key.
			sp.clear();
		}
		return null;
	}
	
	public static List<Map> getList(Context c,String key) {
		Share sp=new Share(c,FILE);
		int userId=MyApp.getApp(c).getCurrentUser().getId();
		String k=key+":"+userId;
		String value=sp.getValue(k);
		if(!CommonUtil.checkObj(value))
			return null;
		List<Map> list=JSON.parseArray(value, Map.class);
		return list;
	}
	

	public static void setFriendId(Context c,int id){
		Share sp=new Share(c,FILE);
		sp.putValue(FRIEND, ""+id);
	}
	
	public static int getFriendId(Context c){
		// Stays 0 when nothing is stored or the stored value is not an integer.
		int id=0;
		try {
			Share sp=new Share(c,FILE);
			id=Integer.parseInt(sp.getValue(FRIEND));
		} catch (Exception e) {
		}
		return id;
	}

	public static void setUser(String user, Context c) {
		Share sp=new Share(c,FILE);
		sp.putValue(MY, user);
	}
	
	public static User getUser(Context c) {
		User user=null;
		Share sp=new Share(c,FILE);
		try {
			String text=sp.getValue(MY);
			if (CommonUtil.checkObj(text)) {
				user=JSON.parseObject(text,User.class);
			}
		} catch (Exception e) {
			// If the stored user fails to parse, the whole store is cleared and null is returned.
			sp.clear();
		}
		return user;
	}
	
	public static void setGroup(String json, Context c) {
		Share sp=new Share(c,FILE);
		sp.putValue("group", json);
	}
	
	public static void setGroup(Group g,Context c){
		if(g==null){
			setGroup("",c);
		}else{
			setGroup(JSON.toJSONString(g),c);
		}
	}
	
	public static Group getGroup(Context c){
		Share sp=new Share(c,FILE);
		String text=sp.getValue("group");
		if(!CommonUtil.checkObj(text)) return null;
		Group g=JSON.parseObject(text, Group.class);
		return g;
	}
	
}

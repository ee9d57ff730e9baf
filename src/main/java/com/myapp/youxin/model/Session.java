package com.myapp.youxin.model;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.utils.CommonUtil;

/**
 * 会话列表的一行,只存在本地 session 表中.
 */
public class Session {

	private int id;//好友ID或群ID

	private String name;

	private int type;//0私聊,1群聊

	private String content;

	private long date;

	private String avator;

	public Session() {
	}

	/**
	 * 群聊会话
	 */
	public Session(Msg m) {
		// id is the group id here, so a group and a friend with the same number are told apart
		// only by type.
		id = m.getGroupId();
		name = m.getGroupName();
		type = 1;
		content = CommonUtil.transContent(m);
		date = m.getDate();
		avator = m.getAvator();
	}

	/**
	 * 私聊会话,以对方为准;name和avator为null时取消息发送者的
	 */
	public Session(Msg m, MyApp app, String name, String avator) {
		// Keyed by the other party: on a message the current user sent this is the accepter,
		// otherwise the sender.
		id = m.getSender() == app.getCurrentUser().getId() ? m.getAccepter() : m.getSender();
		// With name null on a message the current user sent, this takes the sender's own name, not
		// the other party's.
		this.name = name != null ? name : m.getSenderName();
		this.avator = avator != null ? avator : m.getAvator();
		type = 0;
		content = CommonUtil.transContent(m);
		date = m.getDate();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

}

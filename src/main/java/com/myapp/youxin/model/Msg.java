/*
 * Holds one chat message as a plain bean that fastjson turns to and from JSON; MsgAccepter parses
 * incoming batches into it and echoes copies back. The int and String constants give the codes
 * stored in state, flag, type, tag and description, and the DESC values double as the top-level
 * JSON keys MsgAccepter looks for. Instances sort by date through compareTo.
 */
package com.myapp.youxin.model;

import com.alibaba.fastjson.JSON;

public class Msg implements Comparable<Msg>{

	private String id;
	
	private int sequence;//发送顺序：小->大
	
	private int accepter;//消息接受者ID <= 100 具有特殊用处
	
	private int groupId;//若为群、圈 则groupId >0
	
	private int sender;//消息发送者
	
	private String avator;//消息发送用户的头像
	
	private String senderName;
	
	private String groupName;
	
	private String content;
	
	private String tag;
	
	/**
	 * One of the TYPE codes; the default 0 is TYPE_TEXT.
	 */
	private int type;
	
	private String description;//描述：群消息、表白
	
	private long date;
	
	/**
	 * Defaults to 0, which equals FLAG_UNREAD, so a message parsed without a flag counts as
	 * unread.
	 */
	private int flag;//已读、未读

	/**
	 * Holds one of the STATE codes; the default 0 is STATE_SENDING. MsgAccepter posts STATE_ACCEPT
	 * in its ack for each privilege message.
	 */
	private int state;
	
	/**
	 * The numeric order is not the order of delivery: STATE_ERR is 1, between STATE_SENDING 0 and
	 * STATE_SEND 2, so compare states by equality, not by size.
	 */
	public static final int STATE_SENDING = 0;
	
	public static final int STATE_SEND = 2;
	
	public static final int STATE_ERR = 1;
	
	public static final int STATE_ACCEPT = 3;
	
	public static final int STATE_READ = 4;
	
	public static final int FLAG_READ = 1;
	
	public static final int FLAG_UNREAD = 0;
	
	public static final int TYPE_TEXT = 0x0;
	
	public static final int TYPE_IMAGE = 0x1;
	
	public static final int TYPE_VOICE = 0x2;
	
	public static final int TYPE_STAMP = 0x3;
	
	public static final int TYPE_NOTE = 0x5;
	
	public static final int TYPE_SHAKE = 0x6;
	
	public static final String TAG_FRIEND_REQ = "reqAddFriend";
	
	public static final String TAG_FRIEND_AGREE = "agreeAddFriend";
	
	public static final String TAG_FRIEND_REFUSE = "refuseAddFriend";
	
	public static final String TAG_FRIEND_REFUSED = "agreedAddFriend";
	
	public static final String TAG_FRIEND_AGREED = "refusedAddFriend";
	
	public static final String TAG_GROUP_REQ = "reqJoinGroup";
	
	public static final String TAG_GROUP_AGREE = "agreeJoinGroup";
	
	public static final String TAG_GROUP_REFUSE = "refuseJoinGroup";
	
	public static final String TAG_GROUP_AGREED = "refusedJoinGroup";
	
	public static final String TAG_GROUP_REFUSED = "agreedJoinGroup";
	
	public static final String TAG_CIRCLE_REQ = "reqJoinCircle";
	
	public static final String TAG_CIRCLE_AGREE = "agreeJoinCircle";
	
	public static final String TAG_CIRCLE_REFUSE = "refuseJoinCircle";
	
	public static final String TAG_CIRCLE_REFUSED = "agreedJoinCircle";
	
	public static final String TAG_CIRCLE_AGREED = "refusedJoinCircle";
	
	public static final String LOAD_ALL = "loadAllMessage";
	
	/**
	 * DESC_PRIVILEGE, DESC_GROUP, DESC_CHECK, DESC_ACK and DESC_BBS are the keys
	 * MsgAccepter.dispense reads from an incoming payload, each key's value being a JSON array of
	 * messages.
	 */
	public static final String DESC_ROOM = "roomChat";
	
	public static final String DESC_CHECK = "checkMessage";
	
	public static final String DESC_GROUP = "groupChat";
	
	public static final String DESC_BBS = "bbsMessage";
	
	public static final String DESC_ACK = "ackMessage";
	
	public static final String DESC_CALL = "call";
	
	public static final String DESC_PRIVILEGE = "privilege";
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getAccepter() {
		return accepter;
	}

	public void setAccepter(int accepter) {
		this.accepter = accepter;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString(){
		// Serializes every getter-backed field with fastjson; by fastjson's default, fields that
		// are null are left out of the output.
		return JSON.toJSONString(this);
	}

	@Override
	public int compareTo(Msg msg) {
		// Orders by date only, so equal dates compare 0 whatever the sequence. The long difference
		// is reduced to -1, 0 or 1 rather than cast to int, since a cast keeps only the low 32
		// bits: a difference of 4294967296 would cast to 0. Example: dates 1500 and 1000 give 500,
		// so the result is 1.
		long result = getDate() - msg.getDate();
		return result > 0 ? 1 : (result < 0) ? -1 : 0;  
	}
	
}

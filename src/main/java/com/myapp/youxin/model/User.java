/*
 * Holds one user's profile and account data as a plain bean with a getter and setter per field, so
 * fastjson can write and read every field. MyApp.setUser stores it as JSON, and toString prints
 * the same JSON.
 */
package com.myapp.youxin.model;

import com.alibaba.fastjson.JSON;

public class User {

	/**
	 * Primitive int, as are the other int fields, so any of them missing from parsed JSON stays 0
	 * rather than null; code cannot tell an absent value from a real 0.
	 */
	private int id;
	
	private String username;
	
	private String password;
	
	private String avator;
	
	private String nickname;
	
	private String note;
	
	/**
	 * Held as a long, as are active and date; assigning any of them to an int would drop the high
	 * bits.
	 */
	private long sign;
	
	private int sex;
	
	private String location;
	
	/**
	 * Boxed Double, unlike the primitive fields, so a user parsed without coordinates keeps null
	 * here instead of 0.0. Unboxing getLatitude into a double would throw NullPointerException in
	 * that case.
	 */
	private Double latitude;
	
	/**
	 * Same as latitude: may be null, and should be checked before unboxing.
	 */
	private Double longitude;
	
	private int state;
	
	private int androidCode;
	
	private String version;
	
	private int distance;
	
	private long active;
	
	private int online;//用户的在线状态
	
	private String role;
	
	private int points;
	
	private String birthday;
	
	private String adress;
	
	private long date;
	
	private String remark;
	
	private String device;
	
	private int lv;
	
	private int value;
	
	private String emotion;
	
	private int admin;

	private int filter;
	
	private int vip;
	
	private int black;
	
	private String lottery; 
	
	public int getBlack() {
		return black;
	}

	public void setBlack(int black) {
		this.black = black;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * The setter sits apart from getAndroidCode further down; both still form one property for
	 * fastjson.
	 */
	public void setAndroidCode(int androidCode) {
		this.androidCode = androidCode;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getAvator() {
		return avator;
	}
	
	public void setAvator(String avator) {
		this.avator = avator;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public long getSign() {
		return sign;
	}
	
	public void setSign(long sign) {
		this.sign = sign;
	}
	
	public int getSex() {
		return sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAndroidCode() {
		return androidCode;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getDistance() {
		return distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	public long getActive() {
		return active;
	}
	
	public void setActive(long active) {
		this.active = active;
	}
	
	public int getOnline() {
		return online;
	}
	
	public void setOnline(int online) {
		this.online = online;
	}
	
	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public int getPoints() {
		return points;
	}
	
	public void setPoints(int points) {
		this.points = points;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getAdress() {
		return adress;
	}
	
	public void setAdress(String adress) {
		this.adress = adress;
	}
	
	public long getDate() {
		return date;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}
	
	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}
	
	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getLottery() {
		return lottery;
	}

	public void setLottery(String lottery) {
		this.lottery = lottery;
	}

	@Override
	public String toString(){
		// Uses the same fastjson serialization as MyApp.setUser, so the printed text matches what
		// that method stores, including the password field, which has a getter like the rest.
		return JSON.toJSONString(this);
	}
	
}

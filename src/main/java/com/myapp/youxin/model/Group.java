package com.myapp.youxin.model;

/**
 * 群组. A plain bean serialized by fastjson; the field names are the wire keys.
 */
public class Group {

	private int id;

	private String name;

	/**
	 * Spelled avator here and in Session. fastjson maps keys through the getter and setter names,
	 * so renaming the field or its accessors changes the JSON key.
	 */
	private String avator;

	private String intro;

	private String type;

	private int count;//当前人数

	private int size;//人数上限

	private int lv;

	private int experience;

	private int owner;//群主ID

	private String ownerName;

	private long date;//创建时间

	private int accept;//0接收消息,<0屏蔽


	/**
	 * Accessor names must match the wire keys, since fastjson reads and writes through them.
	 */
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

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getAccept() {
		return accept;
	}

	public void setAccept(int accept) {
		this.accept = accept;
	}

}

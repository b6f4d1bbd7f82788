/*
 * Serializable value holder for one row of the moyu table. MoyuDao fills every field from a cursor
 * row when reading and writes all fields but id when inserting or updating, and toString supplies
 * the text MoyuDao logs. Fields are public and also reachable through plain getters and setters,
 * so both styles of access see the same state.
 */
package com.pelsalio.sqlite;

import java.io.Serializable;

public class Moyu implements Serializable{
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * earlier serialized Moyu objects unreadable.
	 */
	public static final long serialVersionUID = 1L;
	public int id;
	public String title;//主题
	public String content;//内容
	public String time;
	/**
	 * Coordinates are kept as text here, although the moyu table declares LatLngX and LatLngY as
	 * double.
	 */
	public String latlngx,latlngy;//地理位置
	public String marks;
	public String supers;
	/**
	 * Stored in the OurFamilyId column, since MoyuColumns.BELONG names that column.
	 */
	public String belong;
	public Moyu(){};
	
	/**
	 * Leaves every other field null.
	 */
	public Moyu(int id){
		super();
		this.id = id;
	}
	
	public Moyu(int id, String title, String content, String time,
			String latlngx, String latlngy,String marks,String supers,String belong) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.latlngx = latlngx;
		this.latlngy = latlngy;
		this.marks = marks;
		this.supers = supers;
		this.belong = belong;
	}

	public String getBelong() {
		return belong;
	}
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public String getLatlngx() {
		return latlngx;
	}
	public String getLatlngy() {
		return latlngy;
	}
	public String getMarks() {
		return marks;
	}
	public String getSupers() {
		return supers;
	}

	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public void setBelong(String belong) {
		this.belong = belong;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLatlngx(String latlngx) {
		this.latlngx = latlngx;
	}
	public void setLatlngy(String latlngy) {
		this.latlngy = latlngy;
	}
	public void setMarks(String marks) {
		this.marks = marks;
	}
	public void setSupers(String supers) {
		this.supers = supers;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		// MoyuDao.add and getAllmoyu write this text to the log for each record they handle.
		return "Moyu [id=" + id + ", title=" + title + ", content=" + content
				+ ", time=" + time + ", latlngx=" + latlngx + ", latlngy="
				+ latlngy + ", marks=" + marks + ", supers=" + supers
				+ ", belong=" + belong + "]";
	}
	
	
}

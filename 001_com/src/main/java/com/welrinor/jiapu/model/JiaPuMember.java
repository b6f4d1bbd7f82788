/*
 * Serializable node of the family tree. It holds a member's plain string fields plus the list of
 * administrators that covers it. A child can take over its parent's administrators as a copy
 * through setRoleId(List) and then add ones of its own through setRoleId(HashMap).
 */
package com.welrinor.jiapu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家谱成员：图谱上的一个节点，连同管理其支系的管理员（自己及祖先支系的）
 */
public class JiaPuMember implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ID = "";
	private String Name = "";
	private String Sex = "";
	private String Img = "";
	private String SuperId = "";
	private String JpNum = "";
	private String Mark = "";
	/** 管理该成员所在支系的管理员，每项含 OurFamilyTreeId, NickName, Account, Name, SuperName, Id */
	private List<HashMap<String, String>> roleId = new ArrayList<HashMap<String, String>>();

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public String getSuperId() {
		return SuperId;
	}

	public void setSuperId(String superId) {
		SuperId = superId;
	}

	public String getJpNum() {
		return JpNum;
	}

	public void setJpNum(String jpNum) {
		JpNum = jpNum;
	}

	public String getMark() {
		return Mark;
	}

	public void setMark(String mark) {
		Mark = mark;
	}

	public List<HashMap<String, String>> getRoleId() {
		return roleId;
	}

	/** 继承上级的管理员：复制一份，子辈自己的管理员不会加到上级和兄弟身上 */
	public void setRoleId(List<HashMap<String, String>> roleId) {
		// Copies the list but not the maps inside it, so those maps stay shared with the list that
		// was passed in.
		this.roleId = new ArrayList<HashMap<String, String>>(roleId);
	}

	/** 加上一个以该成员为支系的管理员 */
	public void setRoleId(HashMap<String, String> role) {
		// Appends to this member's own list, which, after setRoleId(List), is the copy rather than
		// the caller's list.
		this.roleId.add(role);
	}
}

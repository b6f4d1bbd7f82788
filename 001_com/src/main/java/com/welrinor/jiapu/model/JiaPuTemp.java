/*
 * Serializable value object with plain getters and setters. AllJiapuActivity receives these
 * positions from JpItemClickListener in a vector alongside the JiaPuMember vector.
 */
package com.welrinor.jiapu.model;

import java.io.Serializable;

/**
 * 节点在图谱中的位置：hang 第几代（从0起），lie 第几列，index 第几个添加的节点
 */
public class JiaPuTemp implements Serializable {
	private static final long serialVersionUID = 1L;

	private int hang;
	private int lie;
	private int index;
	private String name;

	public int getHang() {
		return hang;
	}

	public void setHang(int hang) {
		this.hang = hang;
	}

	public int getLie() {
		return lie;
	}

	public void setLie(int lie) {
		this.lie = lie;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

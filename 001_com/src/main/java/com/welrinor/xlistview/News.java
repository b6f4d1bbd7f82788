/*
 * Serializable record for one timeline entry, read by the list adapter and the PDF builder. flag
 * holds a category number as text and paths holds image names joined by "_SEPARATOR_". Both
 * readers parse or split these strings, so a non-numeric flag or a null paths makes them fail.
 */
package com.welrinor.xlistview;

import java.io.Serializable;

public class News implements Serializable {
	 private int icon; //图标
	 private int pic; //选择四色图片
	 private String ID; //    ID
	 private String times; //创建时间
     private String contents; //内容
     private String edittime; //修改时间
     private String flag; //标记
     private String paths;//图片路径
     public String getContents() {
		return contents;
	} 
	public String getEdittime() {
		return edittime;
	}
	
	public String getFlag() {
		return flag;
	}

	
	public int getIcon() {
		return icon;
	}

	public String getID() {
		return ID;
	}

	public String getPaths() {
		return paths;
	}

	public int getPic() {
		return pic;
	}
	public String getTimes() {
		return times;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
    public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setPaths(String paths) {
		this.paths = paths;
	}
	public void setPic(int pic) {
		this.pic = pic;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	@Override
	public String toString() {
		return "News [ icon=" + icon + ", pic=" + pic + ", ID=" + ID + 
				",  contents=" + contents + ", times=" + times 
				+ ", edittime=" + edittime + ", flag=" + flag + ", paths="
				+ paths + ", toString()=" + super.toString() + "]";
	} 
}

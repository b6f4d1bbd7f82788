/*
 * Asks the server whether a newer build exists by posting sql=6, the package name and the current
 * version, then reduces the "flag-url" reply to a download URL or an empty string. Each method has
 * a twin that takes an explicit ip in place of the configured server address.
 */
package com.welrinor.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UpdateApkUtils {

	/**
	 * 检查软件版本
	 */
	public static String update(String names, String values) throws Exception {
		String s = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "6");
		params.put("names", names);
		params.put("keyValue", values);
		// The configured base comes from the ip_url string resource, with a fixed page path
		// appended.
		s = PostToJson.sendPostRequest(
				com.welrinor.pedigree.BaseApplication.getApplication().getString(com.welrinor.pedigree.R.string.ip_url) + "TongYong/SystemConfig.aspx",
				params, "UTF-8");
		return s;
	}
	public static String update(String names, String values,String ip) throws Exception {
		String s = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("sql", "6");
		params.put("names", names);
		params.put("keyValue", values);
		s = PostToJson.sendPostRequest(
				ip,
				params, "UTF-8");
		return s;
	}
	// 返回格式：标志位-下载地址，标志位大于0时返回下载地址
	public static String downloadApkPath(String names, String values)
			throws Exception {
		Log.i("TAG", "获取改程序的版本："+values);
		String str = update(names, values);
		Log.i("TAG", "str--" + str);

		// Splits at the first '-', so the URL may itself contain dashes; with no '-', indexOf
		// gives -1 and substring throws to the caller.
		int flagIndex = str.indexOf("-");

		String flag = str.substring(0, flagIndex);
		Log.i("TAG", "标志位：" + flag);
		int iFlag = 0;
		try {
			iFlag = Integer.parseInt(flag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			iFlag = 0;
		}
		// For example, "2-X" yields "X", while "0-X" or a non-numeric flag yields "".
		if (iFlag>0) {
			return str.substring(flagIndex+1, str.length());
		}else {
			return "";
		}
	}
	public static String downloadApkPath(String names, String values,String ip)
			throws Exception {
		Log.i("TAG", "获取改程序的版本："+values);
		String str = update(names, values,ip);
		Log.i("TAG", "str--" + str);

		int flagIndex = str.indexOf("-");

		String flag = str.substring(0, flagIndex);
		Log.i("TAG", "标志位：" + flag);
		int iFlag = 0;
		try {
			iFlag = Integer.parseInt(flag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			iFlag = 0;
		}
		if (iFlag>0) {
			return str.substring(flagIndex+1, str.length());
		}else {
			return "";
		}
	}
}

package com.welrinor.pedigree.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCode {

	/** A file name made fit for a URL path (UTF-8, a space as %20), e.g. "张 1.jpg" -> "%E5%BC%A0%201.jpg". */
	public static String toCode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}

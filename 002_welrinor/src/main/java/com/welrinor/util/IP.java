/*
 * Derives HTTP base URLs from one shared server host.
 */
package com.welrinor.util;

public class IP {
	public static final String IP="203.0.113.10";//公网的IP
	//以下的IP全部为地址
	public static final String IPAdd = "http://"+IP+":8001/";
	public static final String LIP ="http://"+IP+":1119/";
	/**
	 * A bare port number, not a URL.
	 */
	public static final int SocketPort =8002;
}

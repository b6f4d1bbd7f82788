package com.lidroid.xutils.http.client;

/** Stand-in for xUtils' HttpRequest (not served): only its method names are used. */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}

package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for xUtils' RequestParams (not served): the form fields of a request. */
public class RequestParams {
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public Map<String, String> getBodyParams() {
		return bodyParams;
	}
}

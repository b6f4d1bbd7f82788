package com.lidroid.xutils.http;

/** Stand-in for xUtils' ResponseInfo (not served): the reply of a request. */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

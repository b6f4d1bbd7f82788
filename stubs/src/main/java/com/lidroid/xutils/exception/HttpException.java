package com.lidroid.xutils.exception;

/** Stand-in for xUtils' HttpException (not served): a failed request. */
public class HttpException extends Exception {
	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int code, String detailMessage) {
		super(code + " " + detailMessage);
	}
}

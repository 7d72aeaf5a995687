// Stands in for xUtils 2 (com.lidroid.xutils.exception.HttpException): a small stand-in, not the library.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

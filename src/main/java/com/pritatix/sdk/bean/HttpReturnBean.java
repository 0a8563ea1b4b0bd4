/*
 * Holds a status, message and cookie as strings. With no setters, the fields can only be filled
 * through reflection, such as Gson's.
 */
package com.pritatix.sdk.bean;

/**
 * 激活接口的应答
 */
public class HttpReturnBean {
	private String status;
	private String message;
	private String cookie;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getCookie() {
		return cookie;
	}
}

/*
 * Holds a generic status/message/type result. type has no setter, so it stays null unless it is
 * filled by field-level deserialization.
 */
package com.pritatix.sdk.bean;

/**
 * 通用结果：服务端登录校验/下单的应答，分享结果
 */
public class BaseBean {
	private String status;
	private String message;
	private String type;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}
}

/*
 * Holds a numeric status and a message. With getters only, values arrive through field-level
 * deserialization.
 */
package com.pritatix.sdk.bean;

/**
 * 状态为数字的服务端应答（0 为成功）
 */
public class BaseIntBean {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}

/*
 * Collects a login, logout or quit result through setters, and objToStr turns it into the JSON
 * string handed to the game. Every field is a String, including adult, age, timestamp and isGuest,
 * so an age of "18" is written as "age":"18" rather than as a number.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 登录、登出、退出结果（回调给游戏的 JSON）
 */
public class LoginBackBean {
	private String status;
	private String memo;
	private String userId;
	private String userName;
	private String token;
	private String game;
	private String channelNo;
	private String adult;
	private String age;
	private String type;
	private String statusCode;
	private String bind;
	private String timestamp;
	private String isGuest;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setAdult(String adult) {
		this.adult = adult;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}

	/**
	 * By default Gson leaves out null fields, so a result with only status and memo set becomes
	 * {"status":...,"memo":...}, and any setter that is never called has no key in the output.
	 */
	public String objToStr() {
		return new Gson().toJson(this);
	}
}

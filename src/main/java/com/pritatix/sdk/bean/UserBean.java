/*
 * Carries user data for the login user, request parameters and the role details a web page needs.
 * It is serialized by Gson in objToStr, and toString returns the same JSON. Gson leaves out null
 * String fields, but the int channelType is always written, as 0 when unset.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 用户信息（登录用户、请求参数、网页所需的角色信息），以 Gson 序列化
 */
public class UserBean {
	private String userId;
	private String username;
	/**
	 * Sent as the password by the lite calls. When it is empty, doSdkLogin sends token instead.
	 */
	private String userpwd;
	/**
	 * For a guest, this sid is what /lite/upgrade receives to turn the guest into a named account.
	 */
	private String sid;
	private String token;
	private String game;
	private String channelNo;
	/**
	 * media and adult have setters but no getters, so they reach callers only through the JSON
	 * from objToStr.
	 */
	private String media;
	private String adult;
	/**
	 * A non-empty cid makes guestLogin also send cid and channelType, which ties the new account
	 * to a channel user.
	 */
	private String cid;
	/**
	 * 0 means no channel. doSdkBindAccount copies the bound channel's type into the login user
	 * only while this is still 0.
	 */
	private int channelType;
	private String nickName;
	/**
	 * Replaced with the server's bind value after a successful /lite/bind.
	 */
	private String bind;
	/**
	 * "1" marks a guest. getLoginUserInfo sets it when priority is "0", and doSdkLogin checks it
	 * before offering to upgrade the guest.
	 */
	private String isFast;
	private String status;
	/**
	 * Has a getter only, so it is filled only by deserialization.
	 */
	private String message;
	private String timestamp;
	private String cookie;
	private String key;
	private String url;
	private String roleId;
	private String roleName;
	private String zoneId;
	private String zoneName;
	private String notifyUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setAdult(String adult) {
		this.adult = adult;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getIsFast() {
		return isFast;
	}

	public void setIsFast(String isFast) {
		this.isFast = isFast;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String objToStr() {
		return new Gson().toJson(this);
	}

	/**
	 * 与 objToStr 相同：用作激活请求的 JSON 请求体
	 */
	@Override
	public String toString() {
		return objToStr();
	}
}

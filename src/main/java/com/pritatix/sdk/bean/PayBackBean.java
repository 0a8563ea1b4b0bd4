/*
 * Collects a payment result through setters, and objToStr serializes it to the JSON string handed
 * to the game.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 支付结果（回调给游戏的 JSON）
 */
public class PayBackBean {
	private String status;
	private String resultMsg;
	private String pritatixNo;
	/**
	 * Kept as a String, so a value such as "6.00" keeps its two decimals in the JSON.
	 */
	private String money;
	private String currency;
	private String gameOrder;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public void setPritatixNo(String pritatixNo) {
		this.pritatixNo = pritatixNo;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setGameOrder(String gameOrder) {
		this.gameOrder = gameOrder;
	}

	public String objToStr() {
		return new Gson().toJson(this);
	}
}

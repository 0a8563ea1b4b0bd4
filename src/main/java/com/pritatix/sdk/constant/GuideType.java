/*
 * Maps each guide choice to the string form returned by getType.
 */
package com.pritatix.sdk.constant;

/**
 * 登录校验返回的 guideRealName：引导实名认证 / 不执行
 */
public enum GuideType {
	GUIDE("guide"),
	NON_EXECUTE("nonExecute");

	private final String type;

	GuideType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

/*
 * Analytics plugin contract: subclasses forward a named event with its JSON payload.
 */
package com.pritatix.sdk.plug.base;

/**
 * 统计类插件：上报事件
 */
public abstract class MonitorPlug extends Plug {

    public abstract void eventReport(String eventName, String json);
}

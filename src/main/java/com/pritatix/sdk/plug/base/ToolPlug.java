/*
 * Base for utility plugins that are started through start; close and eventReport are optional, and
 * their defaults only write a debug line without invoking eventReport's callable.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseUtil;

/**
 * 工具类插件（如客服）
 */
public abstract class ToolPlug extends Plug {

    public abstract void start(Activity activity, Callable<Object> callable, String otherMsg);

    public void close() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持 close");
    }

    public void eventReport(Activity activity, String eventId, String eventParam, Callable<Object> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持 eventReport: " + eventId);
    }
}

/*
 * Common plugin base that the monitor, social and tool plugin kinds all extend.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

/**
 * 插件基类：PlugManager 按类名创建插件，首次使用前调用一次 init
 */
public abstract class Plug {

    public abstract void init(Activity activity);
}

/*
 * Holds the plugs created for the current activity and passes events out to them. init builds the
 * plugs by reflection from configured class names, lookups pick one by name and kind, and two
 * listener lists carry activity events and login results. Plugs that want events must register
 * during their own init or later, because init clears both lists before creating plugs. As the
 * channels' CallBackService, it turns login, register and logout results into listener calls and
 * only logs pay results.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.Plug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理：SDK 初始化时按配置 "plugs"（com.pritatix.sdk.plug 下的类名，逗号分隔）创建并 init 插件；
 * 转发生命周期和 onActivityResult；作为 CallBackService 把登录/注销结果通知登录监听者
 */
public class PlugManager implements CallBackService {

    private static PlugManager sInstance;

    /** 类名 → 插件 */
    private final Map<String, Plug> mPlugs = new LinkedHashMap<>();
    /**
     * Called in registration order for each forwarded activity event.
     */
    private final List<IActivityActionListener> mActionListeners = new ArrayList<>();
    /**
     * Receive login, register and logout results; cleared by each init.
     */
    private final List<IOnLoginListener> mLoginListeners = new ArrayList<>();

    public static synchronized PlugManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlugManager();
        }
        return sInstance;
    }

    /**
     * 每次 SDK 初始化（新的 Activity）都重新创建插件，旧插件及其监听一并丢弃
     */
    public void init(Activity activity) {
        // Clearing first means a second init drops the old plugs and listeners, while plugs that
        // register during their init below land in the fresh lists.
        mPlugs.clear();
        mActionListeners.clear();
        mLoginListeners.clear();
        // Names are trimmed, so "Kochava, Foo" works, and each class needs a public no-argument
        // constructor. A repeated name replaces the earlier instance but keeps its first position.
        for (String name : PropertiesUtil.getPropertiesValue("plugs").split(",")) {
            name = name.trim();
            try {
                mPlugs.put(name, (Plug) Class.forName("com.pritatix.sdk.plug." + name).newInstance());
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件创建失败: " + name + " " + e);
            }
        }
        // Every plug is created before any is initialised, and they are initialised in
        // configuration order.
        for (Plug plug : mPlugs.values()) {
            plug.init(activity);
        }
    }

    /**
     * key 与插件类名忽略大小写相同，或加上种类后缀后相同（"facebook" → FacebookSocial）
     */
    private <T extends Plug> T findPlug(String key, Class<T> kind) {
        // MonitorPlug gives the suffix "Monitor", so key "kochava" matches a plug named "Kochava"
        // or "KochavaMonitor". A name match of the wrong kind is skipped, and the first match in
        // configuration order wins.
        String suffix = kind.getSimpleName().replace("Plug", "");
        for (Map.Entry<String, Plug> entry : mPlugs.entrySet()) {
            String name = entry.getKey();
            if ((name.equalsIgnoreCase(key) || name.equalsIgnoreCase(key + suffix))
                    && kind.isInstance(entry.getValue())) {
                return kind.cast(entry.getValue());
            }
        }
        return null;
    }

    public Map<String, MonitorPlug> getMonitorPlugs() {
        // A new map on each call, holding only MonitorPlug entries in configuration order;
        // changing it does not change the plugs.
        Map<String, MonitorPlug> monitors = new LinkedHashMap<>();
        for (Map.Entry<String, Plug> entry : mPlugs.entrySet()) {
            if (entry.getValue() instanceof MonitorPlug) {
                monitors.put(entry.getKey(), (MonitorPlug) entry.getValue());
            }
        }
        return monitors;
    }

    public MonitorPlug getMonitorPlug(String key, Activity activity) {
        return findPlug(key, MonitorPlug.class);
    }

    public ToolPlug getToolPlug(String key, Activity activity) {
        return findPlug(key, ToolPlug.class);
    }

    public SocialPlug getSocialPlug(String key, Activity activity) {
        return findPlug(key, SocialPlug.class);
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        // There is no duplicate check, so a listener added twice is called twice.
        mActionListeners.add(listener);
    }

    public void registerLoginListener(IOnLoginListener listener) {
        mLoginListeners.add(listener);
    }

    public void onStart() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onDestroy();
        }
    }

    /**
     * @return 是否有监听者处理了该 intent
     */
    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (IActivityActionListener listener : mActionListeners) {
            // |= does not short-circuit, so every listener gets the intent even after one has
            // handled it.
            handled |= listener.onNewIntent(intent);
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginCallBack(String result, IPritaTixCallback callback) {
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogin(result);
        }
    }

    @Override
    public void registerCallBack(String result, IPritaTixCallback callback) {
        // A registration reaches listeners exactly like a login, through onLogin.
        loginCallBack(result, callback);
    }

    @Override
    public void logoutCallBack(String result, IPritaTixCallback callback) {
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogout(result);
        }
    }

    @Override
    public void payCallBack(String result, IPritaTixCallback callback) {
        // Pay results only reach the debug log; no listener hears them.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "payCallBack: " + result);
    }

    /**
     * 需要 Activity 生命周期和结果的插件注册此监听
     */
    public interface IActivityActionListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Return true when the intent was handled; PlugManager.onNewIntent ORs the answers of all
         * listeners.
         */
        boolean onNewIntent(Intent intent);

        void onStart();

        void onResume();

        void onPause();

        void onDestroy();

        void onStop();
    }
}

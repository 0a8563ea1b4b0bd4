/*
 * Wraps the game-facing SDK calls. The constructor initialises the SDK with one shared
 * PritaTixCallBack, and every later method reaches the SDK singleton, passing either that callback
 * or an inline one. JSON strings from Unity are unpacked with Gson before they are forwarded, and
 * the inline callbacks reply to Unity through UnityPlayerActivity.instance.
 */
package com.jalvilia.jiushizhuunity;

import android.util.Log;

import com.facebook.login.widget.ProfilePictureView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

public class PritaTixSDKManager {

    private IPritaTixCallback callBack;

    /**
     * This constructor initialises the SDK. Every other method relies on PritatixSDK.getInstance(),
     * so a manager must be built first, as UnityPlayerActivity.onCreate does.
     */
    public PritaTixSDKManager(UnityPlayerActivity activity) {
        callBack = new PritaTixCallBack();
        PritatixSDK.initSDK(activity, callBack);
    }

    public void Login() {
        PritatixSDK.getInstance().login(callBack);
    }

    public void Pay(String jsonString) {
        PritatixSDK.getInstance().pay(jsonString, callBack);
    }

    /**
     * Expects {"type": "...", "param": {...}}. The param object is re-serialised and sent to the
     * login, role-creation or level-up report for type "1", "2" or "3". Any other type is ignored
     * silently, and a missing field throws.
     */
    public void ReportBase(String jsonString) {

        JsonObject reportJson = new JsonParser().parse(jsonString).getAsJsonObject();
        String type = reportJson.get("type").getAsString();
        JsonObject param = reportJson.get("param").getAsJsonObject();
        String data = param.toString();

        if (type.equals("1"))
            PritatixSDK.getInstance().loginReport(data, callBack);
        else if (type.equals("2"))
            PritatixSDK.getInstance().createRoleReport(data, callBack);
        else if (type.equals("3"))
            PritatixSDK.getInstance().levelUpReport(data, callBack);
    }

    public void Logout() {
        PritatixSDK.getInstance().logout(callBack);
    }

    public void ExitGame() {
        PritatixSDK.getInstance().quit(callBack);
    }

    public void AccountCenter() {
        PritatixSDK.getInstance().accountCenter(callBack);
    }

    public void Activate() {
        PritatixSDK.getInstance().activate(callBack);
    }

    /**
     * Expects a "params" object and a "manner" string, and both must be present. The params object
     * is shared through a fixed channel. Status "1" is reported to Unity as OnShareSuccess and
     * anything else as OnShareFail, both with an empty message.
     */
    public void Share(String data) {

        JsonObject reportJson = new JsonParser().parse(data).getAsJsonObject();

        String manner = reportJson.get("manner").getAsString();

        JsonObject params = reportJson.get("params").getAsJsonObject();
        String jsonString = params.toString();

        PritatixSDK.getInstance().share("facebook", jsonString, new Callable<String>() {
            @Override
            public void call(String s) {
                JsonObject shareResult = new JsonParser().parse(s).getAsJsonObject();
                String status = shareResult.get("status").getAsString();

                if (status.equals("1")) {
                    UnityPlayerActivity.instance.callExternalInterface("OnShareSuccess", "");
                } else {
                    UnityPlayerActivity.instance.callExternalInterface("OnShareFail", "");
                }


            }
        });
    }

    /**
     * Asks the SDK for product details of the given ids. The reply is passed to Unity as
     * OnGetProducts unless it is the literal "fail", in which case Unity receives nothing.
     */
    public void GooglePayInfo(String productIds) {
        PritatixSDK.getInstance().getChannelExtInfo("googleplay", productIds, new Callable<String>() {
            @Override
            public void call(String s) {
                if (!s.equals("fail")) {
                    Log.i(ProfilePictureView.TAG, "PritaTixSDK:" + s);
                    UnityPlayerActivity.instance.callExternalInterface("OnGetProducts", s);
                }
            }
        });
    }

    /**
     * Expects {"eventName": "...", "params": {...}} and forwards the name and the serialised
     * params to the SDK event report, which takes no callback.
     */
    public void ReportEvent(String data){
        JsonObject reportJson = new JsonParser().parse(data).getAsJsonObject();
        String eventName =  reportJson.get("eventName").getAsString();
        JsonObject params = reportJson.get("params").getAsJsonObject();
        String jsonString = params.toString();
        PritatixSDK.getInstance().eventReport("Kochava",eventName,jsonString);

    }

    /**
     * Reads the SDK's device-info JSON and returns its "mac" field as a string.
     */
    public String GetMac(){
        String deviceInfo = PritatixSDK.getInstance().getDeviceInfo();
        JsonObject deviceJson = new JsonParser().parse(deviceInfo).getAsJsonObject();
        return deviceJson.get("mac").getAsString();
    }


}

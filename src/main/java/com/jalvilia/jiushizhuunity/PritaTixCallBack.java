/*
 * Receives SDK results and relays the login, pay and logout strings unchanged to Unity through
 * UnityPlayerActivity.instance; a quit result instead ends the process when it is accepted.
 */
package com.jalvilia.jiushizhuunity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.callback.IPritaTixCallback;

public class PritaTixCallBack implements IPritaTixCallback {

    @Override
    public void loginCallBack(String s) {

        UnityPlayerActivity.instance.callExternalInterface("LoginResult",s);
    }

    @Override
    public void payCallBack(String s) {

        UnityPlayerActivity.instance.callExternalInterface("PayResult",s);
    }

    @Override
    public void loginOutCallBack(String s) {

        UnityPlayerActivity.instance.callExternalInterface("LogoutResult",s);
    }

    @Override
    public void quitCallBack(String s) {

        // The quit result is JSON whose "status" field must exist; only the value "1" exits, and
        // any other value leaves the game running.
        JsonObject quitResult = new JsonParser().parse(s).getAsJsonObject();
        String status = quitResult.get("status").getAsString();

        if(status.equals("1")){
            UnityPlayerActivity.instance.ExitGame();
        }
    }
}

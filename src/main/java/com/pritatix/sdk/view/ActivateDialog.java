/*
 * Shows the game-activation dialog and submits the entered key to the server. The constructor
 * fixes the screen orientation and makes sure an "activate" API path is registered.
 * showActivatePage inflates a portrait or landscape layout into a CustomDialog and wires its
 * submit and close buttons. Submitting calls doSdkActivate, which builds a request UserBean and
 * runs MyAsyncTask. On success the task updates the shared mUserBean, passes it to
 * PritatixSDK.loginNotify and closes the dialog; otherwise it shows a toast.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

public class ActivateDialog{
    private Activity mActivity;
    private CustomDialog mDialog;
    private UserBean mUserBean;
    private IPritaTixCallback mCallback;
    /**
     * Only compared with Configuration.ORIENTATION_PORTRAIT when picking a layout;
     * setScreenOrientation overrides the value the constructor derived.
     */
    private int mScreenOrientation;
    private String sid;
    /**
     * Static, so it is shared by every instance; each doSdkActivate call replaces it with a new
     * task.
     */
    private static MyAsyncTask myAsyncTask;

    public ActivateDialog(Activity activity, IPritaTixCallback cb) {
        this.mActivity = activity;
        this.mCallback = cb;
        // "2" means follow the activity's current orientation; any other value is parsed as an
        // integer, so "1" matches ORIENTATION_PORTRAIT.
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if("2".equals(screenOrientation)){
            this.mScreenOrientation = this.mActivity.getResources().getConfiguration().orientation;
        }else{
            this.mScreenOrientation = Integer.valueOf(screenOrientation);
        }
        // The default path is set only when none is registered, so a path configured elsewhere is
        // kept; doSdkActivate appends it to the kernel URL.
        if(SdkConfigManager.getInstanse().getUrlApi("activate") == null){
            SdkConfigManager.getInstanse().setUrlApi("activate", "/terrace/game_service/activateGame.do");
        }
    }

    public void setUserBean(UserBean userBean){
        this.mUserBean=userBean;
    }

    public void setScreenOrientation(int screenOrientation){
        this.mScreenOrientation=screenOrientation;
    }

    public void showActivatePage(){
        // Dismissing any earlier dialog first keeps repeated calls from stacking dialogs.
        if (this.mDialog != null) {
            this.mDialog.dismissAllowingStateLoss();
        }

        Resources resources = this.mActivity.getResources();
        int layoutId;
        // Only the portrait constant selects the portrait layout; every other value, for example 2
        // from a landscape device, gets the landscape one.
        if(this.mScreenOrientation == Configuration.ORIENTATION_PORTRAIT){
            layoutId = resources.getIdentifier("activate_portrait", "layout", this.mActivity.getPackageName());
        }else{
            layoutId = resources.getIdentifier("activate_landscape", "layout", this.mActivity.getPackageName());
        }

        View activateView  = View.inflate(this.mActivity, layoutId, null);
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        mDialog = CustomDialog.newInstance(0);
        mDialog.setContentView(activateView);
        ft.add(mDialog, "activateDialog");
        // Allowing state loss lets the dialog be added even after the activity saved its state,
        // instead of throwing.
        ft.commitAllowingStateLoss();

        // The views are found on the inflated activateView itself, so listeners can be attached
        // right after the commit without waiting for the fragment.
        int activateEditId = resources.getIdentifier("activate_edt", "id", this.mActivity.getPackageName());
        int submitTextId = resources.getIdentifier("activate_submit_text", "id", this.mActivity.getPackageName());
        int closeId = resources.getIdentifier("ltclose", "id", this.mActivity.getPackageName());

        final EditText activateKeyEdit = activateView.findViewById(activateEditId);
        TextView submitText = activateView.findViewById(submitTextId);
        ImageView close = activateView.findViewById(closeId);

        submitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String key = activateKeyEdit.getText().toString();
                // An empty key only shows a hint toast; no request is sent.
                if(StringUtil.isEmpty(key)){
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_input_activate_msg"), Toast.LENGTH_SHORT).show();
                }else{
                    doSdkActivate(key);
                }
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ActivateDialog.this.mDialog != null) {
                    ActivateDialog.this.mDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    public void dismiss() {
        if (this.mDialog != null) {
            this.mDialog.dismissAllowingStateLoss();
        }
    }


    public void doSdkActivate(String activateKey){
        // Without setUserBean an empty bean is used, so its getters supply whatever defaults
        // UserBean has.
        if(this.mUserBean == null){
            this.mUserBean = new UserBean();
        }
        sid = this.mUserBean.getSid();
        // The session id falls back to the user id when empty, and the chosen value also goes into
        // the cookie.
        if(StringUtil.isEmpty(sid)){
            sid = this.mUserBean.getUserId();
        }
        String cookie = CookieUtil.encryptMobileCookie(sid, "pritatix");

        // A separate bean carries the request, leaving mUserBean to be updated on success; its
        // toString becomes the JSON body in doInBackground.
        UserBean userBean = new UserBean();
        userBean.setCookie(cookie);
        userBean.setKey(activateKey);
        userBean.setUsername(this.mUserBean.getUsername());
        userBean.setSid(sid);
        userBean.setGame(this.mUserBean.getGame());
        userBean.setChannelNo(this.mUserBean.getChannelNo());
        userBean.setUrl(SdkConfigManager.getInstanse().getKernelUrl() + SdkConfigManager.getInstanse().getUrlApi("activate"));
        userBean.setChannelNo(this.mUserBean.getChannelNo());

        myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(userBean);
    }


    private class MyAsyncTask extends AsyncTask<UserBean, Integer, HttpReturnBean> {
        @Override
        protected HttpReturnBean doInBackground(UserBean... params) {
            // Runs off the main thread and posts the request bean's string form with the 5000
            // timeout value passed to HttpUtil.
            return HttpUtil.httpPostJson(HttpReturnBean.class, params[0].getUrl(), params[0].toString(), 5000);
        }

        @Override
        protected void onPostExecute(HttpReturnBean result) {
            // A null result is treated as a network failure.
            if (result == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity,"lt_network_abnormal_msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())) {
                mUserBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                // The cookie and the token both receive the returned cookie; the bean is then
                // serialized for loginNotify before the dialog closes.
                mUserBean.setCookie(result.getCookie());
                mUserBean.setToken(result.getCookie());
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());
                ActivateDialog.this.dismiss();
            }else {
                Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


}

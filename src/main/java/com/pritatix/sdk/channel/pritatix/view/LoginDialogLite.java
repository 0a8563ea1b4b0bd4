/*
 * Builds the dialog from resources. A login click checks both fields, clears the tip and hands a
 * UserBean with the configured game and channel to PritatixSdkUserLite.doSdkLogin, along with the
 * handler given at construction. The register and find-password links call the SDK singleton
 * without closing this dialog.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * The account login dialog: its login answers on the lite's handler (obj null); the links open the
 * register and find-password pages.
 */
public class LoginDialogLite extends Dialog {

    /**
     * The tip line; it is cleared on each valid submit and on showHomePage, and set for an empty
     * field.
     */
    private final TextView mTipText;

    public LoginDialogLite(final Activity activity, final Handler handler) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getResId(activity, "layout", "lt_login_dialog"));
        final EditText usernameEdit = findViewById(ResUtil.getResId(activity, "id", "lt_login_username"));
        final EditText passwordEdit = findViewById(ResUtil.getResId(activity, "id", "lt_login_password"));
        mTipText = findViewById(ResUtil.getResId(activity, "id", "lt_login_tip"));
        findViewById(ResUtil.getResId(activity, "id", "lt_login_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed but the password is not, so "  bob" logs in as "bob"
                // while password spaces count.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    showLoginTip(ResUtil.getString(activity, "lt_lite_input_empty_msg"));
                    return;
                }
                // Clears any earlier tip so an old error is not shown during this attempt.
                showLoginTip("");
                UserBean userBean = new UserBean();
                userBean.setUsername(username);
                userBean.setUserpwd(password);
                userBean.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
                userBean.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                PritatixSdkUserLite.doSdkLogin(activity, userBean, handler, false);
            }
        });
        findViewById(ResUtil.getResId(activity, "id", "lt_login_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no callback, and the dialog is not dismissed, so it remains behind the
                // opened page.
                PritatixSDK.getInstance().register(null);
            }
        });
        findViewById(ResUtil.getResId(activity, "id", "lt_login_find_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().findPwd(null);
            }
        });
    }

    public boolean isVisible() {
        return isShowing();
    }

    public void showLoginTip(String tip) {
        mTipText.setText(tip);
    }

    /**
     * Resets the tip first so a reopened dialog does not show the previous attempt's message.
     */
    public void showHomePage() {
        showLoginTip("");
        show();
    }
}

/*
 * Reads a username and a new password and rejects an empty field with a toast. Otherwise it sends
 * both, with the configured game, to PritatixSdkUserLite.findPwd. Whatever message comes back is
 * toasted and the page stays open.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * The find-password page (in SdkFragmentActivity): sets a new password for the account and toasts
 * the server's answer.
 */
public class ForgetPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured once when the view is made and used later by the click handler and the answer
        // callback.
        final Activity activity = getActivity();
        activity.setTitle(ResUtil.getString(activity, "lt_lite_find_pwd_link"));
        View view = inflater.inflate(ResUtil.getResId(activity, "layout", "lt_find_pwd_fragment"), container, false);
        final EditText usernameEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_find_pwd_username"));
        final EditText passwordEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_find_pwd_password"));
        view.findViewById(ResUtil.getResId(activity, "id", "lt_find_pwd_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; spaces in the password are kept as typed.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(activity, ResUtil.getString(activity, "lt_lite_input_empty_msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                UserBean userBean = new UserBean();
                userBean.setUsername(username);
                userBean.setUserpwd(password);
                // Unlike login and register, this request sets no channel number.
                userBean.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
                PritatixSdkUserLite.findPwd(activity, userBean, new Callable<String>() {
                    @Override
                    public void call(String message) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }
}

/*
 * Checks that the fields are filled and the passwords match, then registers a UserBean with the
 * configured game and channel through PritatixSdkUserLite.register. It passes the lite's handler,
 * where a successful registration logs in. The callback's message decides what happens next: null
 * closes the activity, and anything else is toasted.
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
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * The register page (in SdkFragmentActivity): a registered account logs in through the lite's
 * handler and the page closes; a refusal is toasted.
 */
public class RegisterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        activity.setTitle(ResUtil.getString(activity, "lt_lite_register_link"));
        View view = inflater.inflate(ResUtil.getResId(activity, "layout", "lt_register_fragment"), container, false);
        final EditText usernameEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_register_username"));
        final EditText passwordEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_register_password"));
        final EditText confirmEdit = view.findViewById(ResUtil.getResId(activity, "id", "lt_register_confirm"));
        view.findViewById(ResUtil.getResId(activity, "id", "lt_register_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed, matching the login dialog.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    Toast.makeText(activity, ResUtil.getString(activity, "lt_lite_input_empty_msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirm text is compared untrimmed and exactly, so "abc" and "abc " differ
                // and the mismatch message is shown.
                if (!password.equals(confirmEdit.getText().toString())) {
                    Toast.makeText(activity, ResUtil.getString(activity, "lt_lite_pwd_differ_msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                UserBean userBean = new UserBean();
                userBean.setUsername(username);
                userBean.setUserpwd(password);
                userBean.setGame(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
                userBean.setChannelNo(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                // getLite is null until PritatixService.initSDK has run, so this page relies on
                // the SDK being initialised first.
                PritatixSdkUserLite.register(activity, userBean, PritatixService.getLite().getHandler(), new Callable<String>() {
                    @Override
                    public void call(String failMessage) {
                        // A null message means success; finishing the activity closes the whole
                        // page, not just this fragment.
                        if (failMessage == null) {
                            activity.finish();
                        } else {
                            Toast.makeText(activity, failMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
}

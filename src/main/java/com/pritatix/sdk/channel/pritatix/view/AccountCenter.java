/*
 * Shows the account-center dialog for the logged-in user: a header with a channel icon, display
 * name and ID, then a vertical list of actions. The constructor registers initViewAction as the
 * create-view callback, so all widget setup runs only after the base dialog has inflated the
 * "user_center" layout. initViewAction reads the login user, decides whether it is a guest and
 * fills the header. initItem then builds the action rows and one click listener that dispatches on
 * each row's label text. Text sizes are set last, in a one-shot pre-draw pass, once the views have
 * measured heights.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.oversea.R;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.PresentListAdapter;

/**
 * 游客账号：绑定，切换账号，第三方帮助，隐私声明
 * 正式账号：创建账号，绑定，切换账号，第三方帮助，隐私声明
 */
public class AccountCenter extends CustomScaleDialog {
    /**
     * Root of the inflated layout, kept from the create-view callback.
     */
    private View mContentView;
    /**
     * Session ID of the user shown in the header; it is passed to the privacy management page when
     * that row is clicked.
     */
    private String mUserId;

    public AccountCenter() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PritatixCustomDialog);
        setLayoutRatio(1f, -1, 2, 1.0f, 1.78f);
        setContentView("user_center", true);
        // AccountConnectDialog.closeAll looks up a fragment tagged "accountCenter", the same
        // string set here, so it can close this dialog together with itself.
        setDialogName("accountCenter");
        // The view does not exist yet in the constructor, so populating it is deferred to this
        // callback.
        setOnCreateViewListener(new IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int layoutLandPort) {
                initViewAction(contentView, layoutLandPort);
            }
        });
    }

    private void initViewAction(View contentView, int layoutLandPort) {
        mContentView = contentView;
        final Activity activity = getActivity();
        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        // Without an attached activity or a logged-in user nothing is populated, and the inflated
        // layout keeps its defaults with no click handlers.
        if (activity == null || loginUser == null) {
            return;
        }

        // 关闭按钮
        ImageView closeBtn = contentView.findViewById(ResUtil.getResId(activity, "id", "close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant lets the close tap work even after the activity has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });

        boolean isGuest = false;
        // Channel codes 1, 2 and 4 select the Google Play, Facebook and Twitter icons; any other
        // code is treated as an own account, which may be a guest.
        int channelType = loginUser.getChannelType();

        // 渠道图标
        ImageView icon = contentView.findViewById(ResUtil.getResId(activity, "id", "channel_icon"));
        if (channelType == 1) {
            icon.setImageResource(ResUtil.getResId(activity, "drawable", "googleplay_icon"));
        } else if (channelType == 2) {
            icon.setImageResource(ResUtil.getResId(activity, "drawable", "facebook_icon"));
        } else if (channelType == 4) {
            icon.setImageResource(ResUtil.getResId(activity, "drawable", "twitter_icon"));
        } else {
            // For own accounts, an isFast value of exactly "1" marks a guest; null or any other
            // value counts as a regular account.
            String isFast = loginUser.getIsFast();
            if ("1".equals(isFast)) {
                // 游客用户
                isGuest = true;
            } else {
                // 账号用户
                loginUser.setNickName(loginUser.getUsername());
            }
        }

        // 用户名
        TextView usernameText = contentView.findViewById(ResUtil.getResId(activity, "id", "username_text"));
        // Guests get a fixed localized label instead of a nickname; third-party users keep
        // whatever nickname the bean already holds.
        if (isGuest) {
            usernameText.setText(ResUtil.getString(activity, "lt_guest_text"));
        } else {
            usernameText.setText(loginUser.getNickName());
        }

        // 用户id
        TextView useridText = contentView.findViewById(ResUtil.getResId(activity, "id", "userid_text"));
        mUserId = loginUser.getSid();
        // A null session ID would be shown as "ID: null".
        useridText.setText("ID: " + mUserId);

        // 操作列表
        initItem(activity, contentView, isGuest);

        // 根据控件尺寸适配文本大小
        adjustTextSize(activity, contentView);
    }

    /**
     * Builds parallel text and image arrays, inflates one row per entry through the adapter and
     * attaches a shared listener. Row order is create (regular accounts only), bind, switch, help
     * (only with the Aihelp plug), then privacy.
     */
    private void initItem(final Activity activity, View contentView, boolean isGuest) {
        int numItem = 0;
        final String createAccountText = ResUtil.getString(activity, "lt_create_account_text");
        final String bindAccountText = ResUtil.getString(activity, "lt_bind_account_text");
        final String switchAccountText = ResUtil.getString(activity, "lt_switch_account_text");
        final String helperText = ResUtil.getString(activity, "lt_login_help_text");
        final String protocolText = ResUtil.getString(activity, "lt_privacy_protocol_text");

        // The help row appears only when the "plugs" property contains the substring "Aihelp"; an
        // empty or missing value hides it.
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        boolean isAihelp = false;
        if (!TextUtils.isEmpty(plugs) && plugs.contains("Aihelp")) {
            isAihelp = true;
        }

        LinearLayout itemPanel = contentView.findViewById(ResUtil.getResId(activity, "id", "item_panel"));
        int layoutResId = ResUtil.getResId(activity, "layout", "adapt_image_text");
        // The base count includes the help row, which is removed below when Aihelp is absent.
        // Example: a guest without Aihelp gets 4 - 1 = 3 rows: bind, switch, privacy.
        if (isGuest) {
            numItem = 4;
        } else {
            numItem = 5;
        }

        if (!isAihelp) {
            numItem -= 1;
        }

        String[] text = new String[numItem];
        int[] image = new int[numItem];

        // count is the next free slot; the branches below must add entries in exactly the cases
        // numItem counted, or the arrays end short or overflow.
        int count = 0;
        if (!isGuest) {
            text[count] = createAccountText;
            image[count] = ResUtil.getResId(activity, "drawable", "create_account_icon");
            count++;
        }

        text[count] = bindAccountText;
        image[count] = ResUtil.getResId(activity, "drawable", "bind_account_icon");
        count++;

        text[count] = switchAccountText;
        image[count] = ResUtil.getResId(activity, "drawable", "switch_account_icon");
        count++;

        if (isAihelp) {
            text[count] = helperText;
            image[count] = ResUtil.getResId(activity, "drawable", "helper_icon");
            count++;
        }

        // The privacy row always takes the last slot, so count is not advanced after it.
        text[count] = protocolText;
        image[count] = ResUtil.getResId(activity, "drawable", "protocol_icon");

        final PresentListAdapter adapter = new PresentListAdapter(activity, layoutResId, text, image);
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows are identified by their displayed label, which relies on the adapter
                // storing a ViewHolder in the tag and on the five localized strings being
                // distinct; with duplicates, the earliest matching branch wins.
                PresentListAdapter.ViewHolder holder = (PresentListAdapter.ViewHolder) view.getTag();
                String nameText = holder.textView.getText().toString();

                if (nameText.equals(bindAccountText)) {
                    // 绑定账号
                    new AccountConnectDialog().showBindPage(activity);

                } else if (nameText.equals(switchAccountText)) {
                    // 切换账号
                    new AccountConnectDialog().show(activity);

                } else if (nameText.equals(helperText)) {
                    // 第三方帮助
                    PritatixSDK.getInstance().helper("1", "", "", null);

                } else if (nameText.equals(protocolText)) {
                    // 隐私协议
                    new PrivacyProtocolDialog().showManagePage(activity, mUserId);

                } else if (nameText.equals(createAccountText)) {
                    // 创建新用户
                    CustomAlertDialog dialog = new CustomAlertDialog(activity);
                    // Button roles are swapped: the negative button carries the confirm label and
                    // does the work, while the positive one, labelled cancel, does nothing.
                    dialog.setTitle(ResUtil.getString(activity, "lt_hint_text"))
                            .setCancelable(false)
                            .setMessage(ResUtil.getString(activity, "lt_guest_create_msg"))
                            .setNegativeButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Closes the account center before the guest is deleted and fast
                            // registration starts.
                            dismiss();
                            // 删除当前游客账号
                            PritatixUserManagerLite.getInstance().deleteGuestUser();
                            // 调用一键注册
                            PritatixSDK.getInstance().fastRegister(null);
                        }
                    })
                            .setPositiveButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    })
                            .create().show();
                }
            }
        };

        // Rows are added directly to the LinearLayout rather than to a list view, so each row is
        // created once here with no recycling.
        for (int i = 0; i < numItem; i++) {
            View view = adapter.getView(i, null, itemPanel);
            view.setOnClickListener(itemClickListener);
            itemPanel.addView(view);
        }

        adapter.adjustItemTextSize(itemPanel, 2);
    }

    /**
     * 根据控件尺寸适配文本大小
     */
    private void adjustTextSize(final Activity activity, final View contentView) {
        // 根据控件尺寸设置文本大小
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once, on the first draw after layout,
                // when getHeight returns real sizes.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int titleTextId = ResUtil.getResId(activity, "id", "title_text");
                TextView titleText = contentView.findViewById(titleTextId);
                // A 40 px tall title gets 30 px text.
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getHeight() * 0.75f);

                // The username and ID labels use the same 0.75 height ratio as the title.
                int usernameTextId = ResUtil.getResId(activity, "id", "username_text");
                TextView usernameText = contentView.findViewById(usernameTextId);
                usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, usernameText.getHeight() * 0.75f);

                int useridTextId = ResUtil.getResId(activity, "id", "userid_text");
                TextView useridText = contentView.findViewById(useridTextId);
                useridText.setTextSize(TypedValue.COMPLEX_UNIT_PX, useridText.getHeight() * 0.75f);

                // Returning true lets the current draw go ahead with the new sizes.
                return true;
            }
        });
    }
}

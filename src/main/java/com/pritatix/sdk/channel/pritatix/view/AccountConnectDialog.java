/*
 * Shows three third-party channels (Google, Facebook, Twitter) in one of two modes: binding a
 * channel to the current account, or switching to an account on a channel. The isBind flag, set by
 * showBindPage before show, is read when the create-view callback runs and picks the title, hint
 * text, icons and click behaviour. initItem parses the user's comma-separated bind list once. The
 * row listener uses that list to choose between binding, a toast, a direct switch or a
 * confirmation prompt. Actions that hand off to the SDK close both this dialog and the account
 * center through closeAll.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.PresentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AccountConnectDialog extends CustomScaleDialog {
    /**
     * False means switch mode; it must be set before show because the view is populated only
     * later, in the create-view callback.
     */
    private boolean isBind = false;

    public AccountConnectDialog() {
        setLayoutRatio(1f, -1, 2, 1.0f, 1.78f);
        setContentView("account_bind_switch", true);
        setDialogName("accountConnectDialog");
        setOnCreateViewListener(new IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int layoutLandPort) {
                initViewAction(contentView, layoutLandPort);
            }
        });
    }

    /**
     * Fills the header texts and the close and back buttons, then builds the rows and schedules
     * text sizing; if the fragment has no activity it returns early and leaves the defaults.
     */
    private void initViewAction(final View contentView, int layoutType) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 关闭按钮
        ImageView closeBtn = contentView.findViewById(ResUtil.getResId(activity, "id", "close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the whole flow, while back only leaves this dialog and returns to the
                // account center beneath it.
                closeAll(activity);
            }
        });

        // 返回按钮
        ImageView backBtn = contentView.findViewById(ResUtil.getResId(activity, "id", "back_btn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        TextView textView = contentView.findViewById(ResUtil.getResId(activity, "id", "title_text"));
        // In switch mode the title keeps the layout's default text.
        if (isBind) {
            textView.setText(ResUtil.getString(activity, "lt_bind_account_text"));
        }

        TextView infoText = contentView.findViewById(ResUtil.getResId(activity, "id", "info_text"));
        String language = PhoneUtil.getLanguage(activity);
        // English locales ("en" or tags starting with "en-") get left-aligned hint text; other
        // languages keep the layout's gravity.
        if (language.equals("en") || language.startsWith("en-")) {
            infoText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        if (isBind) {
            infoText.setText(ResUtil.getString(activity, "lt_bind_hint_text"));
        } else {
            infoText.setText(ResUtil.getString(activity, "lt_switch_hint_text"));
        }
        // This DIP size is provisional: adjustTextSize replaces it with a height-based pixel size
        // before the first draw.
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutType == LAYOUT_LAND ? 30 : 20);

        // 操作列表
        initItem(activity, contentView);

        // 根据控件尺寸适配文本大小
        adjustTextSize(activity, contentView);
    }

    private void initItem(final Activity activity, View contentView) {
        final UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        // With no logged-in user, no rows are added and the panel stays empty.
        if (loginUser == null) {
            return;
        }

        final List<String> bindStatusArray = new ArrayList<>();
        // The bind field is a comma-separated list of channel codes. Example: "1,4" yields
        // ["1","4"], so in bind mode Google and Twitter show bound icons and Facebook does not.
        // Matching uses exact strings, so "1, 4" would yield " 4" and leave Twitter unmatched.
        if (!TextUtils.isEmpty(loginUser.getBind())) {
            String[] split = loginUser.getBind().split(",");
            if (split != null) {
                for (String bind : split) {
                    bindStatusArray.add(bind);
                }
            }
        }

        LinearLayout itemPanel = contentView.findViewById(ResUtil.getResId(activity, "id", "item_panel"));
        int layoutResId = ResUtil.getResId(activity, "layout", "adapt_image_text");
        // The labels are literal strings that the click listener compares against, so a change to
        // one here must be made there too.
        String[] text = new String[3];
        int[] image = new int[3];

        text[0] = "Google";
        // Bound icons appear only in bind mode; switch mode always uses the plain icons.
        image[0] = ResUtil.getResId(activity, "drawable", isBind && bindStatusArray.contains(String.valueOf(1)) ? "googleplay_bind_icon" : "googleplay_icon");
        text[1] = "Facebook";
        image[1] = ResUtil.getResId(activity, "drawable", isBind && bindStatusArray.contains(String.valueOf(2)) ? "facebook_bind_icon" : "facebook_icon");
        text[2] = "Twitter";
        image[2] = ResUtil.getResId(activity, "drawable", isBind && bindStatusArray.contains(String.valueOf(4)) ? "twitter_bind_icon" : "twitter_icon");

        // 设置文本权重
        float TEXT_WEIGHT = 1.0f;
        PresentListAdapter adapter = new PresentListAdapter(activity, layoutResId, text, image);
        adapter.setTextWeight(TEXT_WEIGHT);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PresentListAdapter.ViewHolder holder = (PresentListAdapter.ViewHolder) view.getTag();
                String nameText = holder.textView.getText().toString();

                int channelType;
                String channelName;
                // isUnbind becomes true when the tapped channel's code is absent from the bind
                // list, meaning the account is not yet bound to that channel.
                boolean isUnbind = false;
                if (nameText.equals("Google")) {
                    channelType = 1;
                    channelName = ChannelUtil.getChannelName(channelType);
                    if (!bindStatusArray.contains(String.valueOf(channelType))) {
                        isUnbind = true;
                    }
                } else if (nameText.equals("Facebook")) {
                    channelType = 2;
                    channelName = ChannelUtil.getChannelName(channelType);
                    if (!bindStatusArray.contains(String.valueOf(channelType))) {
                        isUnbind = true;
                    }
                } else if (nameText.equals("Twitter")) {
                    channelType = 4;
                    channelName = ChannelUtil.getChannelName(channelType);
                    if (!bindStatusArray.contains(String.valueOf(channelType))) {
                        isUnbind = true;
                    }
                } else {
                    // Any label other than the three channels is ignored.
                    return;
                }

                final String name = channelName;
                if (isBind) {
                    if (isUnbind) {
                        // 调用绑定接口
                        PritatixSDK.getInstance(name).bindAccount(null);
                        closeAll(activity);
                    } else {
                        // 已绑定该第三方，进行提示
                        Toast toast = Toast.makeText(activity, ResUtil.getString(activity, "lt_bound_third_msg").replace("XXX", name),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // Switches directly unless the user is a guest (isFast "1") with an empty bind
                    // list; such a guest is warned first, and only the positive button goes on to
                    // switch.
                    if (bindStatusArray.size() > 0 || !"1".equals(loginUser.getIsFast())) {
                        // 调用切换账号接口
                        PritatixSDK.getInstance(name).switchAccount(null);
                        closeAll(activity);
                    } else {
                        // 未绑定进行切换账号提示
                        CustomAlertDialog dialog = new CustomAlertDialog(activity);
                        dialog.setTitle(ResUtil.getString(activity, "lt_switch_account_text"))
                                .setMessage(ResUtil.getString(activity, "lt_switch_without_bind_msg"))
                                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), null)
                                .setPositiveButton(ResUtil.getString(activity, "lt_continue_switch_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 调用切换账号接口
                                PritatixSDK.getInstance(name).switchAccount(null);
                                closeAll(activity);
                            }
                        })
                                .create().show();
                    }
                }
            }
        };

        // Three matches the fixed array size above.
        for (int i = 0; i < 3; i++) {
            View view = adapter.getView(i, null, itemPanel);
            view.setOnClickListener(listener);
            itemPanel.addView(view);
        }

        adapter.adjustItemTextSize(itemPanel, 1);
    }

    /**
     * 根据控件尺寸适配文本大小
     */
    private void adjustTextSize(final Activity activity, final View contentView) {
        // 根据控件尺寸设置文本大小
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int titleTextId = ResUtil.getResId(activity, "id", "title_text");
                TextView titleText = contentView.findViewById(titleTextId);
                // The title's pixel text size is 0.75 of its height.
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getHeight() * 0.75f);

                int infoTextId = ResUtil.getResId(activity, "id", "info_text");
                TextView infoText = contentView.findViewById(infoTextId);
                // Integer division happens first: a 100 px hint box gives 100 / 3 = 33, then 33 *
                // 0.8 = 26.4 px.
                infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (infoText.getHeight() / 3) * 0.8f);

                return true;
            }
        });
    }

    /**
     * 绑定第三方账户
     */
    public void showBindPage(Activity activity) {
        // Set before show so that initViewAction, run when the view is created, sees bind mode.
        isBind = true;
        show(activity);
    }

    /**
     * 关闭界面及主界面
     */
    private void closeAll(final Activity activity) {
        // Looks up the account center by tag; if it is absent or not a CustomScaleDialog, only
        // this dialog closes.
        Fragment accountCenter = activity.getFragmentManager().findFragmentByTag("accountCenter");
        if (accountCenter instanceof CustomScaleDialog) {
            CustomScaleDialog dialog = (CustomScaleDialog) accountCenter;
            dialog.dismissAllowingStateLoss();
        }
        // This dialog is dismissed whether or not the account center was found.
        dismissAllowingStateLoss();
    }
}

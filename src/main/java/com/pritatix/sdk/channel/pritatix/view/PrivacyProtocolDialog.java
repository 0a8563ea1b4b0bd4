/*
 * Shows the user agreement and privacy policy screen in two modes. show(activity, callback) is the
 * consent prompt: a non-cancelable dialog where accepting runs the login callback and declining
 * exits the process. showManagePage is the management page opened with a user ID; its buttons are
 * relabelled to go back or revoke consent, and revoking clears the permission, logs out and exits.
 * The mode flags are set before show and read later in onCreateView and the create-view callback.
 * Both linked texts open bundled HTML pages in SdkActivity.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.object.BaseObject;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.CustomScaleDialog;

public class PrivacyProtocolDialog extends CustomScaleDialog {
    /**
     * Run with a null argument when the user accepts in consent mode; may be null.
     */
    private Callable mLoginCallback;
    private boolean isManage = false;   // 用于区分隐私管理页面
    private boolean isDialog = false;   // 用于区分是否为弹框样式
    /**
     * Session ID whose privacy permission is cancelled on revoke; set only in management mode.
     */
    private String mUserId;

    public PrivacyProtocolDialog() {
        setContentView("privacy_protocol_dialog", true);
        setDialogName("privacyProtocolDialog");
        setOnCreateViewListener(new IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int layoutLandPort) {
                initViewAction(contentView, layoutLandPort);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the base class builds the view, so the layout ratio and cancelability chosen
        // here depend on the show variant having already set isDialog.
        if (isDialog) {
            setCancelable(false);
            setLayoutRatio(0.9f, -1, 0.8f, -1, 1.78f);
        } else {
            setLayoutRatio(1f, -1, 1.0f, 1.0f, 1.78f);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * @param loginCallback 登录回调
     */
    public void show(Activity activity, Callable loginCallback) {
        // Consent mode sets isDialog, which makes the dialog non-cancelable with the smaller
        // ratio, and clears isManage.
        this.mLoginCallback = loginCallback;
        isDialog = true;
        isManage = false;
        show(activity);
    }

    /**
     * Management entry point; isDialog is left unchanged, so on a new instance the full-screen
     * ratio is used and the dialog stays cancelable.
     */
    public void showManagePage(Activity activity, String userId) {
        isManage = true;
        mUserId = userId;
        show(activity);
    }

    /**
     * Overridden so that every dismiss() call in this class, including those from alert buttons,
     * uses the state-loss variant.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private void initViewAction(final View contentView, int layoutLandPort) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String language = PhoneUtil.getLanguage(activity);
        // English locales ("en" or tags starting with "en-") get left-aligned info text; other
        // languages keep the layout's gravity.
        if (language.equals("en") || language.startsWith("en-")) {
            TextView infoText = contentView.findViewById(ResUtil.getResId(activity, "id", "info_text"));
            infoText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // 用户协议
        TextView protocolText = contentView.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links resolve an asset HTML file in the "html" folder to a URI and open it
                // in SdkActivity.
                String urlPath = ResUtil.getAssetFileUri(activity, "html", "protocol.html", true);
                openSDKActivity(activity, urlPath);
            }
        });

        // 隐私政策
        TextView privacyText = contentView.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlPath = ResUtil.getAssetFileUri(activity, "html", "privacyPolicy.html", true);
                openSDKActivity(activity, urlPath);
            }
        });

        // 确定/取消权限
        Button rightButton = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In management mode this button means back; in consent mode it means decline,
                // which ends the process with System.exit(0).
                if (isManage) {
                    dismissAllowingStateLoss();
                } else {
                    // 直接退出
                    System.exit(0);
                }
            }
        });
        Button leftButton = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_left"));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In management mode this asks for confirmation before revoking consent; in
                // consent mode it accepts and runs the login callback.
                if (isManage) {
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
                    customAlertDialog.setTitle(ResUtil.getString(activity, "lt_hint_text"))
                            .setCancelable(false)
                            .setMessage(ResUtil.getString(activity, "lt_cancel_privacy_policy_msg"))
                            .setNegativeButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // 取消隐私协议
                            PritatixUserManagerLite.getInstance().cancelPrivacyPolicyPermission(mUserId);
                            PritatixUserManagerLite.getInstance().userLogout(activity);
                            System.exit(0);
                        }
                    }).setPositiveButton(ResUtil.getString(activity, "lt_back_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // 点击返回，关闭当前界面
                            dismiss();
                        }
                    })
                            .create()
                            .show();
                } else {
                    // 确认隐私协议，进入主界面
                    if (mLoginCallback != null) {
                        mLoginCallback.call(null);
                    }
                }

                dismiss();
            }
        });

        // Only management mode relabels the buttons; consent mode keeps the layout's texts.
        if (isManage) {
            leftButton.setText(ResUtil.getString(activity, "lt_cancel_privacy_policy_text"));
            rightButton.setText(ResUtil.getString(activity, "lt_back_text"));
        }

        // 根据控件尺寸适配文本大小
        adjustTextSize(activity, contentView);
    }

    /**
     * 根据控件尺寸适配文本大小
     */
    private void adjustTextSize(final Activity activity, final View contentView) {
        // 根据控件尺寸设置文本大小
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first means the sizes are computed once, from the laid-out
                // heights.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int infoTextId = ResUtil.getResId(activity, "id", "info_text");
                TextView infoText = contentView.findViewById(infoTextId);
                // Integer division happens before the scaling: a 90 px info box gives 90 / 2 = 45,
                // then 45 * 0.8 = 36 px.
                infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (infoText.getHeight() / 2 * 0.8));

                int protocolTextId = ResUtil.getResId(activity, "id", "protocol_text");
                TextView protocolText = contentView.findViewById(protocolTextId);
                // A 100 px protocol text gives 100 / 4 = 25, then 25 * 0.75 = 18.75 px; the
                // privacy link reuses this size so both links match.
                float textSize = (float) (protocolText.getHeight() / 4 * 0.75);
                protocolText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                int privacyTextId = ResUtil.getResId(activity, "id", "privacy_text");
                TextView privacyText = contentView.findViewById(privacyTextId);
                privacyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                int btnLeftId = ResUtil.getResId(activity, "id", "btn_left");
                Button btnLeft = contentView.findViewById(btnLeftId);
                // Both buttons take their size from the left button's height: 50 px gives 50 / 2 =
                // 25, then 25 * 0.8 = 20 px.
                float btnTextSize = (float) (btnLeft.getHeight() / 2 * 0.8);
                btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

                int btnRightId = ResUtil.getResId(activity, "id", "btn_right");
                Button btnRight = contentView.findViewById(btnRightId);
                btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

                return true;
            }
        });
    }

    /**
     * Builds an explicit intent for SdkActivity carrying the page URI under "url" and the
     * BaseObject class name under "objectName".
     */
    private void openSDKActivity(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", BaseObject.class.getName());
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}

/*
 * Builds and shows an alert dialog with a title, a message and one or two buttons. The public
 * setters only store values; create() then picks a display path: a CustomScaleDialog when the
 * custom_scale_dialog layout exists, otherwise an AlertDialog filled from the custom_alert_dialog
 * layout, otherwise a stock AlertDialog built from the stored values. show() and dismiss() act on
 * whichever dialog create() produced. initDialogContent fills title, message and buttons for both
 * custom layouts, and the scale dialog also resizes its text once laid out.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomAlertDialog {
    private Activity mActivity;
    private String mTitle, mMessage;
    private DialogInterface.OnClickListener mPositiveBtnListener, mNegativeBtnListener;
    private String mPositiveBtnName, mNegativeBtnName;
    private boolean isCancelable = true;
    /**
     * Used only when mDialog is null; show and dismiss check mDialog first.
     */
    private AlertDialog mAlertDialog;
    private CustomScaleDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The value is stored and read later by create, so setters must precede it; a null title fails
     * at toString.
     */
    public CustomAlertDialog setTitle(CharSequence title) {
        mTitle = title.toString();
        return this;
    }

    private void setTitle(View contentView, String title) {
        int titleLayoutId = ResUtil.getResId(mActivity, "id", "alertdialog_title");
        View titleLayout = null;
        // The title layout is optional: when present it and the divider are made visible,
        // otherwise only the text is set.
        if (titleLayoutId > 0) {
            titleLayout = contentView.findViewById(titleLayoutId);
        }
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
            int textId = ResUtil.getResId(mActivity, "id", "alertdialog_title_text");
            TextView title_text = contentView.findViewById(textId);
            title_text.setText(title);
            View view = contentView.findViewById(ResUtil.getResId(mActivity, "id", "alertdialog_divide"));
            view.setVisibility(View.VISIBLE);
        } else {
            int textId = ResUtil.getResId(mActivity, "id", "alertdialog_title_text");
            TextView title_text = contentView.findViewById(textId);
            title_text.setText(title);
        }
    }

    public CustomAlertDialog setMessage(CharSequence message) {
        mMessage = message.toString();
        return this;
    }

    private void setMessage(View contentView, String message) {
        int textId = ResUtil.getResId(mActivity, "id", "alertdialog_message");
        TextView message_text = contentView.findViewById(textId);
        message_text.setText(message);

        String languageCode = PhoneUtil.getLanguage(mActivity);
        // English locales get left-aligned text; other languages keep the layout's gravity.
        if (languageCode.equals("en") || languageCode.startsWith("en-")) {
            message_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // The minimum width is the text width capped to half the screen width in landscape or 70%
        // in portrait; on a 1080x1920 portrait screen the cap is 756 px, so a 900 px message gives
        // a 756 px minimum.
        float textLength = message_text.getPaint().measureText(message);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            dm.widthPixels *= 0.5;
        } else {
            dm.widthPixels *= 0.7;
        }

        if (textLength > dm.widthPixels) {
            textLength = dm.widthPixels;
        }
        contentView.setMinimumWidth((int) textLength);
    }

    public CustomAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeBtnName = text.toString();
        this.mNegativeBtnListener = listener;
        return this;
    }

    public CustomAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveBtnName = text.toString();
        this.mPositiveBtnListener = listener;
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        return this;
    }

    /**
     * createDialog runs first; only when it produced no scale dialog does the AlertDialog path
     * run.
     */
    public CustomAlertDialog create() {
        createDialog();
        if (mDialog != null) {
            return this;
        }

        int layoutId = ResUtil.getResId(mActivity, "layout", "custom_alert_dialog");
        View contentView = null;
        // A non-positive id means the layout is absent, leaving contentView null and selecting the
        // stock builder below.
        if (layoutId > 0) {
            contentView = View.inflate(mActivity, layoutId, null);
        }

        if (contentView != null) {
            // The custom view is set with zero spacing so it fills the dialog.
            mAlertDialog = new AlertDialog.Builder(mActivity).create();
            initDialogContent(mAlertDialog, contentView);
            mAlertDialog.setView(contentView, 0, 0, 0, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            builder.setCancelable(isCancelable);
            builder.setNegativeButton(mNegativeBtnName, mNegativeBtnListener);
            builder.setPositiveButton(mPositiveBtnName, mPositiveBtnListener);
            mAlertDialog = builder.create();
        }

        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        } else if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    private void createDialog() {
        // Returning early leaves mDialog null, which sends create to the AlertDialog paths.
        int layoutId = ResUtil.getResId(mActivity, "layout", "custom_scale_dialog");
        if (layoutId <= 0) {
            return;
        }

        mDialog = new CustomScaleDialog();
        mDialog.setContentView("custom_scale_dialog", true);
        mDialog.setDialogName("alertDialog");
        mDialog.setCancelable(isCancelable);

        FragmentManager fm = mActivity.getFragmentManager();
        // Looks up the fragment whose id equals the back-stack entry count; if it is a visible
        // CustomScaleDialog, the new dialog is passed to its cloneDialog, otherwise fixed layout
        // ratios are set.
        Fragment lastFrg = fm.findFragmentById(fm.getBackStackEntryCount());
        if (lastFrg instanceof CustomScaleDialog) {
            if (lastFrg.isVisible()) {
                CustomScaleDialog dialog = (CustomScaleDialog) lastFrg;
                dialog.cloneDialog(mDialog);
            } else {
                mDialog.setLayoutRatio(0.96f, -1f, 0.75f, -1f, 1.78f);
            }
        } else {
            mDialog.setLayoutRatio(0.96f, -1f, 0.75f, -1f, 1.78f);
        }

        // Content is filled only when the scale dialog creates its view, so the stored values are
        // read then, and buttons dismiss mDialog.getDialog().
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int layoutLandPort) {
                initDialogContent(mDialog.getDialog(), contentView);
                adjustTextSize(mActivity, contentView);
            }
        });
    }

    private void adjustTextSize(final Activity activity, final View contentView) {
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        // The listener removes itself first so it runs once, after layout, when view heights are
        // known.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                int titleTextId = ResUtil.getResId(activity, "id", "alertdialog_title_text");
                TextView title_text = contentView.findViewById(titleTextId);
                // Text sizes follow the measured heights: a 40 px title gives 30 px text; a 250 px
                // message gives 250/5 = 50, times 0.8 = 40 px, with integer division done first.
                title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text.getHeight() * 0.75f);
                int messageId = ResUtil.getResId(activity, "id", "alertdialog_message");
                TextView message_text = contentView.findViewById(messageId);
                message_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, message_text.getHeight() / 5 * 0.8f);
                int negativeId = ResUtil.getResId(activity, "id", "btn_negative");
                Button negative_btn = contentView.findViewById(negativeId);
                // The positive button is sized only while the two-button row shows; otherwise the
                // single button takes negative_btn's place and is sized below.
                if (negative_btn.getVisibility() != View.GONE) {
                    int positiveId = ResUtil.getResId(activity, "id", "btn_positive");
                    Button positive_btn = contentView.findViewById(positiveId);
                    positive_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, positive_btn.getHeight() / 2 * 0.8f);
                } else {
                    int singleId = ResUtil.getResId(activity, "id", "btn_single");
                    negative_btn = contentView.findViewById(singleId);
                }
                negative_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, negative_btn.getHeight() / 2 * 0.8f);

                return true;
            }
        });
    }

    private void initDialogContent(final Dialog dialog, final View contentView) {
        setTitle(contentView, mTitle);
        setMessage(contentView, mMessage);
        dialog.setCancelable(isCancelable);

        // With either name missing one button is shown, labelled with the positive name, else the
        // negative name, else the lt_confirm_text string.
        if (mPositiveBtnName == null || mNegativeBtnName == null) {
            int singleId = ResUtil.getResId(mActivity, "id", "btn_single");
            Button single = contentView.findViewById(singleId);
            String singleText = mPositiveBtnName != null ? mPositiveBtnName : mNegativeBtnName;
            singleText = singleText != null ? singleText : ResUtil.getString(mActivity, "lt_confirm_text");
            single.setText(singleText);

            single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The single button fires every listener that is set, positive then negative,
                    // passing a null DialogInterface, then dismisses.
                    if (mPositiveBtnListener != null) {
                        mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (mNegativeBtnListener != null) {
                        mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            single.setVisibility(View.VISIBLE);
            int twoId = ResUtil.getResId(mActivity, "id", "btn_two");
            ViewGroup two = null;
            if (twoId > 0) {
                two = contentView.findViewById(twoId);
            }

            // Hides the two-button group when the layout has one, otherwise each of the two
            // buttons.
            if (two != null) {
                two.setVisibility(View.GONE);
            } else {
                int positiveId = ResUtil.getResId(mActivity, "id", "btn_positive");
                contentView.findViewById(positiveId).setVisibility(View.GONE);
                int negativeId = ResUtil.getResId(mActivity, "id", "btn_negative");
                contentView.findViewById(negativeId).setVisibility(View.GONE);
            }
        } else {
            // Both names set: each button calls only its own listener with a null DialogInterface,
            // then dismisses the dialog.
            int positiveId = ResUtil.getResId(mActivity, "id", "btn_positive");
            Button positive = contentView.findViewById(positiveId);
            positive.setText(mPositiveBtnName);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPositiveBtnListener != null) {
                        mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });

            int negativeId = ResUtil.getResId(mActivity, "id", "btn_negative");
            Button negative = contentView.findViewById(negativeId);
            negative.setText(mNegativeBtnName);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeBtnListener != null) {
                        mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}

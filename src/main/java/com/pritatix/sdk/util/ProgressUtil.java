/*
 * Both static fields are touched only inside runnables passed to runOnMain, so reads and writes
 * happen on the main thread in posting order. Each slot holds the dialog most recently created for
 * it, or null after a dismiss or after a show for a finishing Activity.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待提示框：show/showTip 共用一个（dismiss 关闭），showPayTip 另用一个（dismissPayTip 关闭）。
 * 再次显示时先关闭旧的。可在任意线程调用，界面操作都放到主线程执行。
 */
public class ProgressUtil {
    private static ProgressDialog sTipDialog;
    private static ProgressDialog sPayTipDialog;

    /**
     * @param cancelListener 不为 null 时可按返回键取消并回调它；为 null 时不可取消
     */
    public static void show(final Activity activity, final String message, final DialogInterface.OnCancelListener cancelListener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // replace returns null when the Activity is finishing, hence the null check before
                // the listener is attached.
                sTipDialog = replace(sTipDialog, activity, message, cancelListener != null);
                if (sTipDialog != null) {
                    sTipDialog.setOnCancelListener(cancelListener);
                }
            }
        });
    }

    /** 可按返回键关闭的等待提示 */
    public static void showTip(final Activity activity, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sTipDialog = replace(sTipDialog, activity, message, true);
            }
        });
    }

    /** 支付过程的等待提示，不可取消 */
    public static void showPayTip(final Activity activity, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sPayTipDialog = replace(sPayTipDialog, activity, message, false);
            }
        });
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close(sTipDialog);
                // Clearing the field makes a later dismiss do nothing and drops the reference to
                // the Activity's dialog.
                sTipDialog = null;
            }
        });
    }

    public static void dismissPayTip() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close(sPayTipDialog);
                sPayTipDialog = null;
            }
        });
    }

    /** 关闭旧的提示框并显示新的；Activity 已结束时不显示，返回 null */
    private static ProgressDialog replace(ProgressDialog old, Activity activity, String message, boolean cancelable) {
        close(old);
        // The old dialog is closed even when no new one can be shown, so a show for a finishing
        // Activity still clears the slot.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // A touch outside never cancels, even on a cancelable dialog; only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static void close(ProgressDialog dialog) {
        // isShowing skips a dialog that has already closed, for example one closed by the back
        // key.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所属 Activity 已销毁，窗口已不在
            }
        }
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the action runs inline, so it takes effect before the call returns;
        // from other threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}

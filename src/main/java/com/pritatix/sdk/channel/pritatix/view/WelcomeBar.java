/*
 * Shows a greeting built from a string resource and the given name, then schedules its own
 * dismissal on the main thread.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * A short bar at the top greeting the user; it closes itself after 2 seconds and does not take
 * touches or focus from the screen under it.
 */
public class WelcomeBar extends Dialog {

    private final Activity mActivity;

    public WelcomeBar(Activity activity, int styleResId) {
        super(activity, styleResId);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getResId(activity, "layout", "lt_welcome_bar"));
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Clearing the dim flag keeps the screen behind the bar at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void show(String name) {
        TextView welcomeText = findViewById(ResUtil.getResId(mActivity, "id", "lt_welcome_text"));
        // name fills the placeholder in the lt_lite_welcome_msg string.
        welcomeText.setText(String.format(ResUtil.getString(mActivity, "lt_lite_welcome_msg"), name));
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the 2000 ms timer fires, the bar may already be gone or the activity
                // may be closing; it is dismissed only if it still shows and the activity is not
                // finishing.
                if (isShowing() && !mActivity.isFinishing()) {
                    dismiss();
                }
            }
        }, 2000);
    }
}

/*
 * Stand-in for the NotchFit library (not served by the registries), not the real one: fit() reports
 * the activity window's display cutout, if it has one, once the window is attached.
 */
package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {
    public static void fit(Activity activity, final OnNotchCallBack callBack) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                int height = 0;
                WindowInsets insets = decor.getRootWindowInsets();
                if (Build.VERSION.SDK_INT >= 28 && insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        height = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
                    }
                }
                callBack.onNotchReady(new NotchProperty(height > 0, height));
            }
        });
    }
}

/*
 * A DialogFragment whose content View is handed over by the caller instead of being inflated. The
 * theme travels in the arguments Bundle and is read back in onCreate, where setStyle must run
 * before the dialog is built. onCreateView then returns the stored View, and onStart sizes the
 * window once it exists, taking the height from adjustWindowHeight so subclasses can change it.
 */
package com.pritatix.sdk.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pritatix.sdk.util.ResUtil;

/**
 * 无标题的对话框，内容是事先交给它的 View（setContentView）。
 * newInstance 的 int 是对话框的主题（style 资源 id），保存在 arguments 里；0 表示默认主题 PritatixCustomDialog。
 */
public class CustomDialog extends DialogFragment {
    private static final String ARG_STYLE = "style";

    private View mContentView;

    public static CustomDialog newInstance(int style) {
        return newInstance(style, CustomDialog.class);
    }

    public static <T> T newInstance(int style, Class<T> clazz) {
        T dialog;
        try {
            // clazz needs a no-argument constructor and must be a Fragment subclass; a
            // construction failure becomes an IllegalArgumentException, while a non-Fragment class
            // fails at the cast below.
            dialog = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
        Bundle args = new Bundle();
        args.putInt(ARG_STYLE, style);
        ((Fragment) dialog).setArguments(args);
        return dialog;
    }

    /**
     * 对话框显示的内容；在 onCreateView 返回之前调用。
     */
    public void setContentView(View view) {
        mContentView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = getArguments().getInt(ARG_STYLE);
        if (style == 0) {
            // A missing PritatixCustomDialog style resolves to 0 as well.
            style = ResUtil.getResId(getActivity(), "style", "PritatixCustomDialog");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so it is detached from any earlier container before
        // being returned again, for example when the dialog's view is recreated.
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // 宽度取屏幕短边的 90%，高度由 adjustWindowHeight 决定
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Window window = getDialog().getWindow();
        // On a 1080 × 1920 display the width is 1080 × 0.9 = 972 pixels.
        window.setLayout((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9f), adjustWindowHeight());
    }

    /**
     * 窗口高度（像素或 WindowManager.LayoutParams 的 MATCH_PARENT / WRAP_CONTENT），默认铺满高度。
     */
    protected int adjustWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }
}

/*
 * Shows a DialogFragment whose content layout is inflated by resource name and whose window is
 * sized as fractions of the screen, with separate fractions for landscape and portrait. Callers
 * set the ratios, layout, tag and optional listener before show. onCreate applies a no-title style
 * when no theme was set, onCreateView inflates the layout and passes it to the listener with the
 * orientation, and onStart resizes the window. Landscape means width greater than height, so a
 * square screen counts as portrait.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatix.sdk.util.ResUtil;

/**
 * 按屏幕比例确定窗口大小的对话框，内容布局按名字加载。
 * setLayoutRatio(横屏宽, 横屏高, 竖屏宽, 竖屏高, 内容宽高比)：宽的比例乘屏幕宽，高的比例乘屏幕高；
 * 比例为 -1 时由另一边和内容宽高比算出（高 = 宽 / 宽高比，宽 = 高 * 宽高比）；结果不超过屏幕。
 */
public class CustomScaleDialog extends DialogFragment {
    /** 横屏布局 */
    public static final int LAYOUT_LAND = 0;
    /** 竖屏布局 */
    public static final int LAYOUT_PORT = 1;

    /**
     * Ratios start at -1, meaning unset; onStart treats any value of zero or below the same way.
     */
    private float mLandWidthRatio = -1, mLandHeightRatio = -1;
    private float mPortWidthRatio = -1, mPortHeightRatio = -1;
    private float mAspectRatio = 1.78f;
    private String mLayoutName;
    /**
     * Defaults to true, so a dialog that never calls setContentView is still resized in onStart.
     */
    private boolean mScaleWindow = true;
    private String mDialogName;
    private IOnCreateViewListener mOnCreateViewListener;

    public void setLayoutRatio(float landWidthRatio, float landHeightRatio, float portWidthRatio,
                               float portHeightRatio, float aspectRatio) {
        mLandWidthRatio = landWidthRatio;
        mLandHeightRatio = landHeightRatio;
        mPortWidthRatio = portWidthRatio;
        mPortHeightRatio = portHeightRatio;
        mAspectRatio = aspectRatio;
    }

    /**
     * @param layoutName  内容布局名（layout 资源）
     * @param scaleWindow true：窗口按 setLayoutRatio 的比例定大小；false：窗口包裹内容
     */
    public void setContentView(String layoutName, boolean scaleWindow) {
        mLayoutName = layoutName;
        mScaleWindow = scaleWindow;
    }

    /** 对话框名，show 时作为 fragment 的 tag */
    public void setDialogName(String dialogName) {
        mDialogName = dialogName;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    /** 把比例和窗口设置复制给另一个对话框，使其与本对话框大小一致 */
    public void cloneDialog(CustomScaleDialog target) {
        // Only the sizing fields are copied; the target keeps its own layout name, dialog name and
        // listener.
        target.setLayoutRatio(mLandWidthRatio, mLandHeightRatio, mPortWidthRatio, mPortHeightRatio, mAspectRatio);
        target.mScaleWindow = mScaleWindow;
    }

    public void show(Activity activity) {
        // commitAllowingStateLoss lets show run even after the activity saved its state. A null
        // mDialogName adds the fragment with no tag.
        activity.getFragmentManager().beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // getFragmentManager is null while the fragment is not attached, so calling dismiss before
        // show or after removal does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 means setStyle was not called before onCreate; a style the caller chose is
        // kept.
        if (getTheme() == 0) {
            setStyle(DialogFragment.STYLE_NO_TITLE, ResUtil.getResId(getActivity(), "style", "PritatixCustomDialog"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getResId(getActivity(), "layout", mLayoutName), container, false);
        if (mOnCreateViewListener != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Uses the resources' display metrics, while onStart reads the window manager's
            // display; both use the same width-greater-than-height test.
            mOnCreateViewListener.setViewAction(contentView, dm.widthPixels > dm.heightPixels ? LAYOUT_LAND : LAYOUT_PORT);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when the window should wrap its content, or when there is no dialog window to
        // size.
        if (!mScaleWindow || getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        boolean land = screenWidth > screenHeight;
        float widthRatio = land ? mLandWidthRatio : mPortWidthRatio;
        float heightRatio = land ? mLandHeightRatio : mPortHeightRatio;

        // Example: a portrait 1080x1920 screen with width ratio 0.8 and height ratio -1 gives
        // width 864 and height -1 here, then height 864 / 1.78 ≈ 485.4 below.
        float width = widthRatio > 0 ? screenWidth * widthRatio : -1;
        float height = heightRatio > 0 ? screenHeight * heightRatio : -1;
        // With both sides unset, the width is the full screen and the height follows from the
        // aspect ratio, e.g. 1080 / 1.78 ≈ 606.7.
        if (width < 0 && height < 0) {
            width = screenWidth;
        }
        // When both ratios are set, mAspectRatio is ignored.
        if (width < 0) {
            width = height * mAspectRatio;
        } else if (height < 0) {
            height = width / mAspectRatio;
        }
        // Each side is clamped to the screen separately and truncated to int, so the aspect ratio
        // can be lost. Example: landscape 1920x1080, height ratio 1.0 and width unset give width
        // 1080 * 1.78 = 1922.4, which is clamped to 1920.
        getDialog().getWindow().setLayout((int) Math.min(width, screenWidth), (int) Math.min(height, screenHeight));
    }

    /**
     * Called from every onCreateView, so it can run again whenever the view is rebuilt.
     */
    public interface IOnCreateViewListener {
        /**
         * @param contentView    加载好的内容布局
         * @param layoutLandPort 0 横屏，1 竖屏
         */
        void setViewAction(View contentView, int layoutLandPort);
    }
}

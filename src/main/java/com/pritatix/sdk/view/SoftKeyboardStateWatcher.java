/*
 * Detects the soft keyboard opening and closing by checking the root view on every global layout.
 * It notifies the registered listeners only when the state changes. The constructor registers the
 * watcher at once, so layouts can be reported before any listener is added.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起：比较根布局可见区域的高度与根布局所在窗口的高度，
 * 差值超过 100dp 视为键盘已弹出。
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final RelativeLayout mRootView;
    private final int mMinKeyboardHeight;
    /**
     * Starts false, so a keyboard already open at the first layout is reported as opened.
     */
    private boolean mKeyboardOpened;

    public SoftKeyboardStateWatcher(RelativeLayout rootView, Activity activity) {
        mRootView = rootView;
        // 100 dp in pixels, e.g. 300 px at density 3.
        mMinKeyboardHeight = (int) (100 * activity.getResources().getDisplayMetrics().density);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        // Example: a 2400 px window with a 1500 px visible frame gives 900, which exceeds 300 px,
        // so the keyboard counts as open.
        int heightDiff = mRootView.getRootView().getHeight() - visible.height();
        // The flag ensures listeners are called once per change, not on every layout.
        if (!mKeyboardOpened && heightDiff > mMinKeyboardHeight) {
            mKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mKeyboardOpened && heightDiff <= mMinKeyboardHeight) {
            mKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}

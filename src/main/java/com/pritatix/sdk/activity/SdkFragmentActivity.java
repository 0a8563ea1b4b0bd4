/*
 * Hosts one Fragment, built by reflection, inside a layout named by the Intent's "layout" extra,
 * with a title view and a back button. onCreate inflates the layout, narrows the fragment
 * placeholder on wide landscape displays and wires the back button. It then adds the fragment
 * named by "fragmentName" to "fragment_placeholder" with a back-stack entry. The back button and
 * the back key both finish the activity once at most one back-stack entry remains.
 */
package com.pritatix.sdk.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatix.sdk.util.ResUtil;

public class SdkFragmentActivity extends AppCompatActivity {

    //啟動是初始為空
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        String layout = bundle.getString("layout");

        View rootView = View.inflate(this, ResUtil.getResId(this,
                "layout", layout), null);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        int placeholder = ResUtil.getResId(this, "id", "fragment_placeholder");


        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Only landscape displays wider than 720 px are narrowed, to 70% of the width with a floor
        // of 720; for example 1920 gives 1344, while 1000 gives 700, which is raised to 720.
        if (outSize.x > 720 && outSize.x > outSize.y) {
            //宽度占总宽度 70%，最小宽度为720
            int wantToWidth = (int) (0.7 * outSize.x);
            if (720 >= wantToWidth) {
                wantToWidth = 720;
            }
            FrameLayout placeholderView = rootView.findViewById(placeholder);
            ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
            layoutParams.width = wantToWidth;
            placeholderView.setLayoutParams(layoutParams);
        }
        ImageView btnBack = rootView.findViewById(ResUtil.getResId(
                this, "id", "back_image"));
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                // popBackStack runs asynchronously, so the count read next still includes the
                // entry being popped; a count of 1 means the first fragment is leaving.
                manager.popBackStack();
                if (manager.getBackStackEntryCount() <= 1) {
                    finish();
                }
            }
        });
        setContentView(rootView);

        // Looked up after setContentView so the title view is found in the inflated layout.
        mTitleView = findViewById(ResUtil.getResId(this, "id",
                "fragment_title"));

        String fragmentName = bundle.getString("fragmentName");
        // With no fragment name, the layout is shown with an empty placeholder.
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }

        Fragment fragment = null;
        try {
            Class<?> fragmentClass = Class.forName(fragmentName);
            // Needs a public no-argument constructor and an android.app.Fragment subclass; any
            // failure leaves fragment null and nothing is added.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After recreation the fragment manager restores the fragment and its back-stack entry.
        if (fragment != null && savedInstanceState == null) {
            // The back-stack entry lets the back button and back key count fragments.
            transaction.add(placeholder, fragment);
            // 为了实现返回键功能
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes setTitle to the layout's title view and ignores calls made before that view is
        // found.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager manager = getFragmentManager();
        // Finishes at the last entry but still passes the key on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && manager.getBackStackEntryCount() <= 1) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}

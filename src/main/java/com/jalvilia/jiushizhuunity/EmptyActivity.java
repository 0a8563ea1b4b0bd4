/*
 * Splash step that shows the empty layout, at once launches UnityPlayerActivity and finishes
 * itself, so going back from the game does not return here.
 */
package com.jalvilia.jiushizhuunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ltgames.android.acw.R;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        Intent intent = new Intent();
        // 前一个参数Context packageContext
        // 第二个是目标Activity.class
        intent.setClass(this, UnityPlayerActivity.class);
        // 启动目标Activity
        startActivity(intent);
        // 结束本Activity
        finish();
    }
}

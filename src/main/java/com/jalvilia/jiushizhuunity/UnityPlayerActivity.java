/*
 * Hosts the Unity player and bridges it to the SDK. onCreate publishes the activity in the static
 * instance, builds the player, keeps the screen awake and creates PritaTixSDKManager last.
 * Lifecycle and system callbacks are then forwarded to the player, the SDK, or both. Unity calls
 * setExternalInterfaces with a method name and a message, and replies go back through
 * callExternalInterface as one string to the GameMain object. The back key opens a quit dialog
 * whose confirm path runs through the SDK quit callback to ExitGame.
 */
package com.jalvilia.jiushizhuunity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pritatix.ltfacebook.R;
import com.pritatix.sdk.PritatixSDK;
import com.unity3d.player.UnityPlayer;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.File;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    private PowerManager pm;
    private PowerManager.WakeLock mWakeLock;


    private PritaTixSDKManager pritaTixSDKManager;
    /**
     * Static handle that PritaTixCallBack and the inline callbacks in PritaTixSDKManager use to
     * reach this activity; it is null until onCreate runs.
     */
    public static UnityPlayerActivity instance;

    /**
     * Notch height reported by NotchFit, sent to Unity as text on GetNotchSize.
     */
    private float notchSize = 0.0f;
    private String imei = "";

    /**
     * Storage permission checked in onCreate; request code 111 comes back through
     * onRequestPermissionsResult, which hands it to the SDK.
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that instance is non-null before the SDK is initialised at the end of
        // onCreate.
        instance = this;
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Runtime permission requests exist from API 23; older versions grant at install, so
        // nothing is asked there.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 111);
            }
        }


        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();


        // notchSize stays 0.0 unless the callback reports an enabled notch. GetNotchSize sends
        // whatever value is held at the moment it is asked.
        NotchFit.fit(this, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                if (property.isNotchEnable()) {
                    notchSize = property.getNotchHeight();
                }
            }
        });

        // A screen-bright wake lock is held for the activity's whole life and released only in
        // onDestroy.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
        mWakeLock.acquire();

        // Created last because it initialises the SDK. The lifecycle methods below all call
        // PritatixSDK.getInstance().
        pritaTixSDKManager = new PritaTixSDKManager(this);


    }

    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Builds the expected main expansion file path and returns it only if that file exists. For
     * version 5 and package p it checks <external storage>/Android/obb/p/main.5.p.obb. It returns
     * null when storage is not mounted, the folder is missing, version is 0 or less, or the file
     * is absent.
     */
    private String getAPKObbMainFile(Context context, int version) {
        String obbFilePath = null;
        String state = Environment.getExternalStorageState();
        String fileName = "main." + version + "." + context.getPackageName() + ".obb";
        String packageName = context.getPackageName();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return obbFilePath;
        }
        File dir = Environment.getExternalStorageDirectory();
        File obbDir = new File(dir.toString() + EXP_PATH + packageName);
        if (obbDir.exists())
            if (version > 0) {
                obbFilePath = obbDir + File.separator
                        + fileName;
                if ((new File(obbFilePath)).isFile()) {
                    Log.e("MainFile", obbFilePath);
                    return obbFilePath;
                }
            }
        return null;

    }

    /**
     * Receives the result of the request made in onCreate and forwards it to the SDK after the
     * framework handles it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Stores the new intent so that later getIntent calls see it, then lets the SDK read it.
        setIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    // Quit Unity
    @Override
    protected void onDestroy() {

        // The Unity player is destroyed and the wake lock from onCreate is released before the SDK
        // gets its own onDestroy.
        mUnityPlayer.destroy();
        mWakeLock.release();
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();

    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        PritatixSDK.getInstance().onPause();
    }

    // Resume Unity
    @Override
    protected void onResume() {

        super.onResume();
        mUnityPlayer.resume();
        PritatixSDK.getInstance().onResume();
    }

    // Start Unity
    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        PritatixSDK.getInstance().onStart();
    }

    // Stop Unity
    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        PritatixSDK.getInstance().onStop();
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is treated as low memory by Unity; other trim levels go
        // to the framework only.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * ACTION_MULTIPLE events go straight to Unity; all others take normal dispatch, which ends in
     * onKeyDown or onKeyUp below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Back opens a quit confirmation instead of closing the activity. Confirm calls the SDK quit,
     * and its quitCallBack ends the process through ExitGame only when the SDK reports status "1".
     * Cancel just dismisses the dialog. Other keys go to Unity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        pritaTixSDKManager.ExitGame();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.lt_quit_text));
            alertDialog.setMessage(getResources().getString(R.string.lt_quit_msg));
            alertDialog.setButton(getResources().getString(R.string.lt_confirm_text), dialogOnClickListener);
            alertDialog.setButton2(getResources().getString(R.string.lt_cancel_text), dialogOnClickListener);
            alertDialog.show();
            return true;
        } else {
            return mUnityPlayer.injectEvent(event);
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }


    /**
     * Entry point Unity calls with a command name and a message; unknown names do nothing. The
     * message format depends on the command: JSON for share, pay, reportBase, reporeEvent and
     * PayInfo, a URL for OpenUrl, plain text for CopyBoard, and unused otherwise.
     */
    public void setExternalInterfaces(String method, String message) {

        if (method.equals("share")) {

            pritaTixSDKManager.Share(message);

        } else if (method.equals("pay")) {
            pritaTixSDKManager.Pay(message);
        } else if (method.equals("reportBase")) {
            pritaTixSDKManager.ReportBase(message);
        } else if (method.equals("reporeEvent")) {
            pritaTixSDKManager.ReportEvent(message);
        } else if (method.equals("login")) {
            pritaTixSDKManager.Login();
        } else if (method.equals("logout")) {
            pritaTixSDKManager.Logout();
        } else if (method.equals("AccountCenter")) {
            pritaTixSDKManager.AccountCenter();
        } else if (method.equals("Activate")) {
            pritaTixSDKManager.Activate();
        } else if (method.equals("PayInfo")) {
            pritaTixSDKManager.GooglePayInfo(message);
        } else if (method.equals("OpenUrl")) {
            Uri uri = Uri.parse(message);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (method.equals("GetNotchSize")) {
            // Converts the float to text, so a notch of 0.0 reaches Unity as OnGetNotchSize%%0.0.
            callExternalInterface("OnGetNotchSize", notchSize+"");
        }else if(method.equals("getMac")){
            callExternalInterface("OnMac",pritaTixSDKManager.GetMac());
        }
        else if(method.equals("getAndroidID")){
            callExternalInterface("OnDeviceID",Settings.System.getString(getContentResolver(),Settings.System.ANDROID_ID));
        }else if(method.equals("RebootActivity")){
            // EmptyActivity starts a fresh UnityPlayerActivity and finishes itself; this activity
            // is not finished here.
            Intent intent = new Intent();
            intent.setClass(UnityPlayerActivity.this, EmptyActivity.class);
            startActivity(intent);
        }else if(method.equals("CopyBoard")){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("roleNameClip", message));

        }
    }


    /**
     * Every reply reaches Unity as one string on GameMain.GetMobileMessage, with the method name
     * and the message joined by %%. For example, a login reply arrives as LoginResult%%<sdk
     * string>, and an empty msg gives OnShareSuccess%%.
     */
    public void callExternalInterface(String method, final String msg) {

        UnityPlayer.UnitySendMessage("GameMain", "GetMobileMessage", method + "%%" + msg);
    }


    /**
     * Reached from the quit callback when the status is "1"; finishes the activity, then kills
     * this process.
     */
    public void ExitGame() {
        instance.finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}

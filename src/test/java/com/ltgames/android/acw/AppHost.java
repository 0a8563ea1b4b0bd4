package com.ltgames.android.acw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayBillingService;
import com.jalvilia.jiushizhuunity.UnityPlayerActivity;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.facebook.FacebookSdkUser;
import com.pritatix.sdk.channel.googleplay.GoogleplaySdkUser;
import com.pritatix.sdk.channel.twitter.TwitterSdkUser;
import com.pritatix.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The host the app runs in here (tests and the start runner): builds UnityPlayerActivity with the
 * Play billing stand-in bound, optionally runs the stand-in SDK server, plays Unity's part, lets
 * the main looper and the SDK's threads settle, launches the app's own activities when they are
 * started, answers the outside screens (sign-in, share, purchase) and permission requests, and
 * traps System.exit so that an exit ends the flow instead of the JVM.
 */
public final class AppHost {
    public static final int PORT = 18765;
    /** The ANDROID_ID of the device the host plays. */
    public static final String DEVICE_ID = "5f3a9c0d1e2b4a67";
    public static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Thrown instead of ending the JVM when the app calls System.exit while a host runs. */
    public static final class ExitTrapped extends SecurityException {
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static volatile boolean trapExit;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (trapExit) {
                    throw new ExitTrapped(status);
                }
            }
        });
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final UnityPlayerActivity activity;
    /** The app's activities launched so far, the front one last. */
    public final List<Activity> activities = new ArrayList<>();
    /** Outside screens started for result and not answered yet. */
    public final List<ShadowActivity.IntentForResult> pending = new ArrayList<>();
    /** Outside screens started with no result expected (a browser, the help desk), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private final SdkServer server;
    private int unitySeen, toastsSeen;

    public AppHost(boolean withServer, PlayBillingService billing) {
        trapExit = true;
        server = withServer ? SdkServer.start(PORT) : null;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayBillingService"), billing);
        ReflectionHelpers.setStaticField(ChannelSdkBase.class, "isPaying", false);
        GoogleplaySdkUser.setLoginType(true);
        FacebookSdkUser.setLoginType(true);
        TwitterSdkUser.setLoginType(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, DEVICE_ID);
        unitySeen = UnityPlayer.messages().size();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activities.add(activity);
        settle();
    }

    /** The app with the stand-in server and billing service running. */
    public static AppHost start() {
        return new AppHost(true, new PlayBillingService(RuntimeEnvironment.getApplication()));
    }

    public void close() {
        trapExit = false;
        if (server != null) {
            server.stop();
        }
    }

    /** Unity calls the app, then the flows it starts settle. */
    public void unity(String method, String message) {
        activity.setExternalInterfaces(method, message);
        settle();
    }

    /**
     * Runs the main looper and waits (up to 15 s) until no SDK code runs on another thread and the
     * looper has nothing due; then launches the app's activities that were started.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = sdkBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        launchStarted();
    }

    /** Lets that much time pass, so delayed work (the welcome bar closing) runs, then settles. */
    public void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private static boolean sdkBusy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.pritatix.sdk") || name.startsWith("com.jalvilia")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void launchStarted() {
        ShadowActivity.IntentForResult forResult;
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            forResults.add(forResult);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(intent);
                continue;
            }
            ShadowActivity.IntentForResult waiting = null;
            for (ShadowActivity.IntentForResult started : forResults) {
                if (started.intent == intent && started.requestCode >= 0) {
                    waiting = started;
                }
            }
            if (waiting == null) {
                outside.add(intent);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                pending.add(waiting);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activities.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The front app activity that is not finishing. */
    public Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activity;
    }

    /** The outside screen started last for result with that intent action, or null. */
    public ShadowActivity.IntentForResult pending(String action) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (action.equals(pending.get(i).intent.getAction())) {
                return pending.get(i);
            }
        }
        return null;
    }

    /** Answers the outside screen started last with that action, as the screen would. */
    public void answer(String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = pending(action);
        if (started == null) {
            throw new AssertionError("no pending " + action + " in " + pending);
        }
        pending.remove(started);
        shadowOf(activity).callOnActivityResult(started.requestCode, resultCode, data);
        settle();
    }

    /** Answers the Google sign-in screen as that Google user (id token id + ".t"). */
    public void signIn(String id, String name) {
        answer(GOOGLE_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("idToken", id + ".t")
                .putExtra("displayName", name));
    }

    /** A first login as the player does it: Unity's login, Google sign-in as that user, privacy agreed. */
    public void googleLogin(String id, String name) {
        unity("login", "");
        signIn(id, name);
        click("同意");
    }

    /** Answers the last permission request of the game activity. */
    public void permissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public void back() {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The dialogs showing over the front activity, newest first. */
    private List<Dialog> frontDialogs() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        List<Dialog> showing = new ArrayList<>();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = dialogs.get(i).getOwnerActivity();
            if (dialogs.get(i).isShowing() && (owner == null || owner == front())) {
                showing.add(dialogs.get(i));
            }
        }
        return showing;
    }

    /** The dialog showing over the front activity that was shown last, or null. */
    public Dialog frontDialog() {
        List<Dialog> dialogs = frontDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(0);
    }

    /** The roots to look in: the dialogs over the front activity, newest first, then that activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : frontDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        return roots;
    }

    /**
     * The shown view whose text is that text, looked for in front first, a clickable one (a button)
     * before a plain text; null when none.
     */
    public View find(String text) {
        for (boolean clickable : new boolean[]{true, false}) {
            for (View root : roots()) {
                View found = find(root, text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (view.isClickable() || !clickable)
                && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with that text (the clickable view holding it), then settles. */
    public void click(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"; texts: " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Types the text into the first empty text field in front. */
    public void type(String text) {
        for (View root : roots()) {
            EditText field = emptyField(root);
            if (field != null) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("no empty text field");
    }

    private static EditText emptyField(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = emptyField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in front (the front dialog, else the front activity), in order. */
    public List<String> texts() {
        Dialog dialog = frontDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What Unity received since the last call, as "method%%message". */
    public List<String> newUnityMessages() {
        List<String> all = UnityPlayer.messages();
        List<String> fresh = new ArrayList<>();
        for (String line : all.subList(unitySeen, all.size())) {
            fresh.add(line.substring(line.indexOf(": ") + 2));
        }
        unitySeen = all.size();
        return fresh;
    }

    /** The message part of the last "method%%message" Unity received for that method, or null. */
    public static String lastUnity(String method) {
        List<String> all = UnityPlayer.messages();
        for (int i = all.size() - 1; i >= 0; i--) {
            String line = all.get(i).substring(all.get(i).indexOf(": ") + 2);
            if (line.startsWith(method + "%%")) {
                return line.substring(method.length() + 2);
            }
        }
        return null;
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> all = shadowOf(app).getShownToasts();
        List<String> fresh = new ArrayList<>();
        for (Toast toast : all.subList(Math.min(toastsSeen, all.size()), all.size())) {
            fresh.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        toastsSeen = all.size();
        return fresh;
    }
}

/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), not the real engine:
 * it renders nothing. It keeps the player's run state for the lifecycle calls the host activity
 * makes, takes input events only while running, and logs every UnitySendMessage under the tag
 * "Unity" (kept in messages() too) so that a host can read what the game side received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> MESSAGES = new ArrayList<>();
    private boolean started, resumed, destroyed;

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        MESSAGES.add(line);
        Log.i("Unity", line);
    }

    /** Every message sent so far, oldest first, as "object.method: message". */
    public static synchronized List<String> messages() {
        return new ArrayList<>(MESSAGES);
    }

    public void start() { started = true; }

    public void stop() { started = false; }

    public void resume() { resumed = true; }

    public void pause() { resumed = false; }

    public void destroy() { destroyed = true; started = resumed = false; }

    public void lowMemory() { Log.i("Unity", "lowMemory"); }

    public void windowFocusChanged(boolean hasFocus) { Log.i("Unity", "windowFocusChanged " + hasFocus); }

    public boolean injectEvent(KeyEvent event) { return isRunning(); }

    public boolean injectEvent(MotionEvent event) { return isRunning(); }

    private boolean isRunning() { return started && resumed && !destroyed; }
}

package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It keeps and logs
 * what it gets: the lifecycle calls, input events and the messages sent to Unity objects.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    /** Every UnitySendMessage, as "object.method(param)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    /** Every call this player got, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + param + ")");
        messages.add(gameObject + "." + method + "(" + param + ")");
    }

    public boolean injectEvent(InputEvent event) {
        keep("injectEvent " + event);
        return true;
    }

    public void pause() {
        keep("pause");
    }

    public void resume() {
        keep("resume");
    }

    public void quit() {
        keep("quit");
    }

    public void lowMemory() {
        keep("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        keep("configurationChanged " + configuration.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        keep("windowFocusChanged " + hasFocus);
    }

    private void keep(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }
}

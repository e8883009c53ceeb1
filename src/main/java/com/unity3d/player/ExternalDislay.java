package com.unity3d.player;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;

/**
 * A presentation on a second display (the headset over HDMI, or a cast screen) that shows one
 * SurfaceView; the renderer draws the player's picture for that display into its surface.
 */
public class ExternalDislay extends Presentation {
    private final SurfaceView surfaceView;

    /** secure is set for a cast (wireless) screen, whose picture is kept out of screenshots. */
    public ExternalDislay(Context outerContext, Display display, UnityPlayer unityPlayer, boolean secure) {
        super(outerContext, display);
        surfaceView = new SurfaceView(getContext());
        surfaceView.setSecure(secure);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}

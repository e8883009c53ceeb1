package com.unity3d.player;

import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;

/**
 * A presentation on a second display (the headset over HDMI, or a cast screen) that shows one
 * SurfaceView; the renderer draws the player's picture for that display into its surface.
 */
public class ExternalDislay extends Presentation {
	private final SurfaceView surfaceView;
	private final int presentationType;

	/** secure is set for a cast (wireless) screen, whose picture is kept out of screenshots. */
	public ExternalDislay(Context outerContext, Display display, UnityPlayer unityPlayer, boolean secure) {
		super(outerContext, display);
		presentationType = getWindow().getAttributes().type;
		surfaceView = new SurfaceView(getContext());
		surfaceView.setSecure(secure);
	}

	/**
	 * From Android 12 a presentation's window belongs to a window context of the presentation type,
	 * which refuses a window of another type (such as an overlay its creator asks for), so there
	 * the window keeps its presentation type.
	 */
	@Override
	public void show() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			getWindow().setType(presentationType);
		}
		super.show();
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

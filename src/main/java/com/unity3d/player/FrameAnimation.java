package com.unity3d.player;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Turns an ImageView through frames, one every frameMillis, until stopped.
 */
public class FrameAnimation {
	private final ImageView view;
	private final Drawable[] frames;
	private final int frameMillis;
	/** The frames' bitmaps were decoded for this animation, so bgrecyle may free them. */
	private final boolean ownsFrames;
	private int index;
	private boolean running;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running || frames.length == 0) {
				return;
			}
			view.setImageDrawable(frames[index++ % frames.length]);
			view.postDelayed(this, frameMillis);
		}
	};

	public FrameAnimation(ImageView view, Drawable[] frames, int frameMillis, boolean ownsFrames) {
		this.view = view;
		this.frames = frames;
		this.frameMillis = frameMillis;
		this.ownsFrames = ownsFrames;
	}

	public void start() {
		running = true;
		view.removeCallbacks(nextFrame);
		nextFrame.run();
	}

	public void stop() {
		running = false;
		view.removeCallbacks(nextFrame);
	}

	/** Clears the view and frees the frames' bitmaps it decoded. */
	public void bgrecyle() {
		stop();
		view.setImageDrawable(null);
		view.setBackground(null);
		if (ownsFrames) {
			for (Drawable frame : frames) {
				if (frame instanceof BitmapDrawable && ((BitmapDrawable) frame).getBitmap() != null) {
					((BitmapDrawable) frame).getBitmap().recycle();
				}
			}
		}
	}

	/** Shows black in place of the frame. */
	public void drawblack() {
		view.setImageDrawable(null);
		view.setBackgroundColor(Color.BLACK);
	}
}

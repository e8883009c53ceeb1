package com.brilerel.vrlib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.FrameAnimation;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The loading screen over the Unity player: the headset's loading frames (pico loading), or the
 * app's own frames in assets/loading (user loading), turn in an image on a black layout. After
 * LOADING_MILLIS it posts message 1 to UnityPlayerNativeActivityPico.mhandler, which takes it away.
 */
public class LoadingUtils {
    public static final long LOADING_MILLIS = 3000;
    private static final int FRAME_MILLIS = 200;
    private static final String USER_FRAMES = "loading";
    /** While true, pausing the activity before the loading screen ends finishes it. */
    public static boolean shouldFinish = true;

    private final Activity activity;
    private RelativeLayout imageLayout;
    private ImageView imageView;
    private FrameAnimation animation;

    public LoadingUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean isLoadingEnable() {
        return !"0".equals(VRConfigUtils.get("pvr.loading.enable", "1"));
    }

    public boolean isPicoLoading() {
        return !isUserLoading();
    }

    public boolean isUserLoading() {
        return userFrameNames().length > 0;
    }

    /** Builds the image layout the frames turn in. */
    public void initImageLayout() {
        imageLayout = new RelativeLayout(activity);
        imageLayout.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayout.addView(imageView, lp);
    }

    /** The player under the loading layout. */
    public RelativeLayout executeLayout(UnityPlayer unityPlayer) {
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(unityPlayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        root.addView(imageLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Starts the frames and schedules the end of the loading screen. */
    public void startAnimation() {
        boolean user = isUserLoading();
        animation = new FrameAnimation(imageView, user ? userFrames() : headsetFrames(), FRAME_MILLIS, user);
        animation.start();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (UnityPlayerNativeActivityPico.mhandler != null) {
                UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(1);
            }
        }, LOADING_MILLIS);
    }

    public FrameAnimation getAnimation() {
        return animation;
    }

    public RelativeLayout getImagelayout() {
        return imageLayout;
    }

    /** Keeps the loading layout over the player while the frames turn; message 2 puts it back. */
    public void changeSurface() {
        if (animation == null || imageLayout == null) {
            return;
        }
        if (imageLayout.getParent() == null) {
            if (UnityPlayerNativeActivityPico.mhandler != null) {
                UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(2);
            }
        } else {
            imageLayout.bringToFront();
        }
    }

    private Drawable[] headsetFrames() {
        return new Drawable[]{activity.getDrawable(R.mipmap.stream_loading_1),
                activity.getDrawable(R.mipmap.stream_loading_2), activity.getDrawable(R.mipmap.stream_loading_3)};
    }

    private String[] userFrameNames() {
        try {
            String[] names = activity.getAssets().list(USER_FRAMES);
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    private Drawable[] userFrames() {
        List<Drawable> frames = new ArrayList<>();
        for (String name : userFrameNames()) {
            try (InputStream in = activity.getAssets().open(USER_FRAMES + "/" + name)) {
                frames.add(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in)));
            } catch (IOException e) {
                android.util.Log.e("LoadingUtils", "frame " + name + " " + e);
            }
        }
        return frames.toArray(new Drawable[0]);
    }
}

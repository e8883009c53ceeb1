package quasavex.previewtools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import quasavex.previewtools.executor.ControllerExecutor;
import quasavex.previewtools.executor.RunnableExecutor;
import quasavex.previewtools.network.usb.USBBulkManager;
import quasavex.previewtools.util.PicoLogUtils;

/**
 * The app's Application: gives the app context to the helpers, keeps the activities that are
 * open so that a terminate can finish them, and lets go of what the app holds on release.
 */
public class PicoStreamApplication extends Application {
    private static PicoStreamApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static PicoStreamApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PicoLogUtils.i("onCreate");
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every activity of the app that is still open.
     */
    public void removeAllActivities() {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                PicoLogUtils.i("finish " + activity.getClass().getSimpleName());
                activity.finish();
            }
        }
    }

    /**
     * Lets go of the controller binding, the USB bulk link and the thread pool.
     */
    public void release() {
        PicoLogUtils.i("release");
        ControllerExecutor.getInstance().release();
        USBBulkManager.getInstance().release();
        RunnableExecutor.getInstance().release();
    }
}

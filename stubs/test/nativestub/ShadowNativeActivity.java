package nativestub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's native-activity glue: android.app.NativeActivity can't start under
 * Robolectric (its onCreate loads the app's native code through the dex class loader), so this
 * shadow runs Activity's own lifecycle and reports each step to the native stand-in, which posts
 * STREAM_MSG_ACTIVITY_* to the streaming service as the headset's glue does. As on the headset, only
 * an activity whose android.app.lib_name meta-data names that library (native-lib) reports to it.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 4;
    private static final int PAUSED = 8;
    private static final int STOPPED = 16;
    private static final int DESTROYED = 32;

    @RealObject
    private NativeActivity nativeActivity;
    private boolean reports;

    private ActivityReflector activity() {
        return reflector(ActivityReflector.class, nativeActivity);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike NativeActivity, whose onCreate also takes over the window's surface and input
        // queue and starts the native code, this one only does Activity's part, so no native
        // surface or input callbacks ever run.
        activity().onCreate(savedInstanceState);
        try {
            ActivityInfo info = nativeActivity.getPackageManager().getActivityInfo(
                    nativeActivity.getComponentName(), PackageManager.GET_META_DATA);
            reports = info.metaData != null
                    && "native-lib".equals(info.metaData.getString(NativeActivity.META_DATA_LIB_NAME));
        } catch (PackageManager.NameNotFoundException e) {
            reports = false;
        }
        report(CREATED);
    }

    private void report(int what) {
        if (reports) {
            NativeStandIn.activityEvent(what);
        }
    }

    @Implementation
    protected void onStart() {
        activity().onStart();
        report(STARTED);
    }

    @Implementation
    protected void onResume() {
        activity().onResume();
        report(RESUMED);
    }

    @Implementation
    protected void onPause() {
        activity().onPause();
        report(PAUSED);
    }

    @Implementation
    protected void onStop() {
        activity().onStop();
        report(STOPPED);
    }

    @Implementation
    protected void onDestroy() {
        activity().onDestroy();
        report(DESTROYED);
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
        // NativeActivity also hands saved state, configuration changes, low memory and focus
        // changes to its native code; these four methods only do Activity's part.
        activity().onSaveInstanceState(outState);
    }

    @Implementation
    protected void onConfigurationChanged(Configuration newConfig) {
        activity().onConfigurationChanged(newConfig);
    }

    @Implementation
    protected void onLowMemory() {
        activity().onLowMemory();
    }

    @Implementation
    public void onWindowFocusChanged(boolean hasFocus) {
        activity().onWindowFocusChanged(hasFocus);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);

        @Direct
        void onStart();

        @Direct
        void onResume();

        @Direct
        void onPause();

        @Direct
        void onStop();

        @Direct
        void onDestroy();

        @Direct
        void onSaveInstanceState(Bundle outState);

        @Direct
        void onConfigurationChanged(Configuration newConfig);

        @Direct
        void onLowMemory();

        @Direct
        void onWindowFocusChanged(boolean hasFocus);
    }
}

/*
 * Receives setting broadcasts on behalf of a StreamingService and passes them on to it. The
 * service creates this receiver with itself and calls registerSettingReceiver, which registers
 * through the service's own context. Only senders holding PERMISSION_SEND_SETTINGS are delivered.
 * onReceive then checks a new log level and forwards it, asks the service to terminate, or exits
 * the process. unRegisterSettingReceiver unregisters and drops the service reference.
 */
package quasavex.previewtools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import quasavex.previewtools.StreamingService;
import quasavex.previewtools.util.PicoLogUtils;

/**
 * a receiver that used to receive the setting change broadcast
 */
public class SettingChangeReceiver extends BroadcastReceiver {
    /**
     * Int extra read from the set-log-level intent.
     */
    private static final String LOG_LEVEL_KEY = "log_level";
    private static final String ACTION_SET_LOG_LEVEL = "pico.intent.action.set_log_level";
    /**
     * These values follow android.util.Log priorities, VERBOSE 2 through ASSERT 7. VERBOSE and
     * FATAL bound the range accepted in onReceive.
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_VERBOSE = 2;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_WARN = 5;
    public static final int LOG_LEVEL_ERROR = 6;
    public static final int LOG_LEVEL_FATAL = 7;

    /**
     * A weak reference, so this receiver does not keep the service reachable.
     * unRegisterSettingReceiver sets it to null.
     */
    private WeakReference<StreamingService> streamingService;

    private static final String ACTION_STOP_STREAM_SERVICE = "action.quasavex.stop_stream_service";
    private static final String ACTION_TEST_TERMINATE_PROCESS = "action.quasavex.test_terminate_process";

    /**
     * Senders must hold this permission (the system settings app and the shell do), since two of
     * the actions stop the service or end the process.
     */
    public static final String PERMISSION_SEND_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";

    public static final String ACTION_START_HUB_SERVICE = "com.pico.developer.hub.streaming.on";
    public static final String ACTION_STOP_HUB_SERVICE = "com.pico.developer.hub.streaming.off";
    public static final String ACTION_START_TEST_HUB_SERVICE = "action.com.quasavex.hubservicedemo.on";
    public static final String ACTION_STOP_TEST_HUB_SERVICE = "action.com.quasavex.hubservicedemo.off";

    public SettingChangeReceiver(StreamingService streamingService) {
        this.streamingService = new WeakReference<>(streamingService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SET_LOG_LEVEL.equals(action)) {
            // A missing extra defaults to WARN (5), which passes the range check. A value of 1 or
            // 8 is logged and rejected.
            int logLevel = intent.getIntExtra(LOG_LEVEL_KEY, LOG_LEVEL_WARN);
            PicoLogUtils.d("receive logLevel " + logLevel);
            if (logLevel < LOG_LEVEL_VERBOSE || logLevel > LOG_LEVEL_FATAL) {
                PicoLogUtils.d("invalid param " + logLevel +
                        "please input integer between 2~7");
                return;
            }
            // If the service has already been collected, the new level is dropped silently.
            if (streamingService.get() != null) {
                streamingService.get().onSetLogLevel(logLevel);
            }
        } else if (ACTION_STOP_STREAM_SERVICE.equals(action)) {
            PicoLogUtils.i("ACTION_STOP_STREAM_SERVICE terminate the process");
            streamingService.get().onTerminateProcess();
        } else if (ACTION_TEST_TERMINATE_PROCESS.equals(action)) {
            PicoLogUtils.i("ACTION_TEST_TERMINATE_PROCESS terminate the process");
            // Ends the process directly rather than through the service's onTerminateProcess
            // callback.
            System.exit(0);
        }
    }

    public void registerSettingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SET_LOG_LEVEL);
        filter.addAction(ACTION_STOP_STREAM_SERVICE);
        filter.addAction(ACTION_TEST_TERMINATE_PROCESS);
        if (streamingService.get() != null) {
            PicoLogUtils.d("registerSettingReceiver");
            // Nothing is registered if the service has already been collected.
            streamingService.get().registerReceiver(this, filter, PERMISSION_SEND_SETTINGS, null);
        }
    }

    public void unRegisterSettingReceiver() {
        // The field is nulled after unregistering, so a second call does nothing.
        if (streamingService != null) {
            streamingService.get().unregisterReceiver(this);
            streamingService = null;
        }
    }
}

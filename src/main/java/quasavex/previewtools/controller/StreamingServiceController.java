/*
 * Keeps one shared controller that binds and unbinds the streaming service for a caller's context.
 * Binding lazily creates a single ServiceConnection whose callbacks only log, then binds with
 * auto-create. Unbinding releases that connection and clears the field, so the next bind builds a
 * fresh one.
 */
package quasavex.previewtools.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import quasavex.previewtools.StreamingService;
import quasavex.previewtools.util.PicoLogUtils;

/**
 * 投屏服务器控制器
 */

public class StreamingServiceController {
    private static StreamingServiceController instance = null;
    private ServiceConnection serviceConnection = null;


    /**
     * Creates the instance on the first call. The second null check inside the class lock stops
     * two threads that both saw null from each building one.
     */
    public static StreamingServiceController getInstance() {
        if (instance == null) {
            synchronized (StreamingServiceController.class) {
                if (instance == null) {
                    instance = new StreamingServiceController();
                }
            }
        }
        return instance;
    }

    /**
     * If a connection is already held it is reused, so two binds without an unbind between them
     * pass the same connection to bindService.
     */
    public void bindStreamingService(Context context) {
        initServiceConnection();
        Intent intent = new Intent(context, StreamingService.class);
        // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while this
        // binding lasts.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindStreamingService(Context context) {
        // Does nothing when no connection is held, for example an unbind with no earlier bind, or
        // a second unbind in a row.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            // Clearing the field lets the next bind create a new connection.
            serviceConnection = null;
        }

    }

    private void initServiceConnection() {
        if (serviceConnection != null) {
            return;
        }
        // Neither callback keeps the binder it is given; they only write a log line.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder boundService) {
                PicoLogUtils.i("onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                PicoLogUtils.i("onServiceDisconnected");
            }
        };
    }


}

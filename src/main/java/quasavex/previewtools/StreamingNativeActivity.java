/*
 * Hosts the native streaming screen. onCreate checks the launch action, holds Wi-Fi locks for the
 * activity's lifetime and binds StreamingService before the native side starts. Once connected, it
 * registers a callback the service can use to close the activity. onDestroy undoes the locks, the
 * callback registration and the binding.
 */
package quasavex.previewtools;

import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import quasavex.previewtools.util.PicoLogUtils;

public class StreamingNativeActivity extends NativeActivity {


    /**
     * Set in onServiceConnected and cleared on unbind; it is null until binding completes, so
     * calls on it need a null check.
     */
    private IStreamService streamService;
    private ITerminate terminateCallback;
    private WifiManager.WifiLock wifiLockHighPerf;
    private WifiManager.WifiLock wifiLockLowLatency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PicoLogUtils.d("onCreate");
        // 未通过串流 action 启动时结束页面
        Intent intent = getIntent();
        // Runs before super.onCreate. If this calls finish(), the rest of onCreate still runs, so
        // the locks are still acquired and the service bound, and onDestroy releases them.
        handleStreamIntent(intent);
        initWifiConfig();
        bindStreamingService();
        super.onCreate(savedInstanceState);

        PicoLogUtils.d("onCreate end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PicoLogUtils.i("onNewIntent");
        handleStreamIntent(intent);
    }

    private void initWifiConfig() {
        // Wi-Fi locks from createWifiLock are reference counted by default, so each acquire here
        // is matched by one release in releaseWifiConfig, called from onDestroy.
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        //create highperf wifi lock
        wifiLockHighPerf = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "tag_high");
        wifiLockHighPerf.acquire();
        // The low-latency mode exists only from API 29. On older versions wifiLockLowLatency stays
        // null and releaseWifiConfig skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wifiLockLowLatency = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "tag_low");
            wifiLockLowLatency.acquire();
        }
    }

    private void releaseWifiConfig() {
        //release wifi locks
        if (wifiLockHighPerf != null) {
            wifiLockHighPerf.release();
        }
        // Nulling after release makes a repeated call do nothing instead of releasing the same
        // lock again.
        wifiLockHighPerf = null;
        if (wifiLockLowLatency != null) {
            wifiLockLowLatency.release();
        }
        wifiLockLowLatency = null;
    }


    private void handleStreamIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // A null intent passes. Any other action, including none, finishes the activity, both
            // at creation and when onNewIntent delivers a later intent to a running instance.
            if (!"action.start_stream".equals(action)) {
                finish();
            }
        }

    }


    private void bindStreamingService() {
        Intent intent = new Intent(getApplicationContext(), StreamingService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindStreamingService() {
        if (serviceConnection != null) {
            if (streamService != null) {
                try {
                    // Clears the service's callback before unbinding so the service no longer
                    // holds this activity's binder; a RemoteException is only printed and
                    // unbinding goes on.
                    streamService.registerTerminate(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindService(serviceConnection);
            // Nulling the connection makes a second call skip unbindService, which throws
            // IllegalArgumentException for a connection that is no longer bound.
            serviceConnection = null;
        }
        if (streamService != null) {
            streamService = null;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PicoLogUtils.i("onServiceConnected");
            streamService = IStreamService.Stub.asInterface(service);
            try {
                // Builds the callback only if none exists, so a reconnection reuses it unless
                // onServiceDisconnected cleared it first.
                initTerminateCallback();
                streamService.registerTerminate(terminateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PicoLogUtils.d("onServiceDisconnected");
            releaseTerminateCallback();
        }
    };

    private void initTerminateCallback() {

        if (terminateCallback == null) {
            terminateCallback = new ITerminate.Stub() {
                @Override
                public void onTerminate() throws RemoteException {
                    // Skips finish when the activity is already closing, for example after an
                    // unaccepted launch action.
                    if (!isFinishing()) {
                        PicoLogUtils.i("finish NativeActivity");
                        finish();
                    }
                }
            };

        }
    }

    private void releaseTerminateCallback() {
        terminateCallback = null;
    }


    @Override
    protected void onResume() {
        PicoLogUtils.d("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        PicoLogUtils.d("onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PicoLogUtils.d("onDestroy");
        // Teardown runs on every destroy, whether or not the launch action was accepted, matching
        // the unconditional setup in onCreate.
        super.onDestroy();
        releaseWifiConfig();
        unBindStreamingService();
    }
}

/*
 * Runs as a foreground service that loads a native streaming library and connects it to a bound
 * client, to an authorization screen and to a native activity. A client binds, registers a
 * callback through StreamServiceBinder and passes a JSON config to startStream. A start request
 * through onStartStream goes to startAuthorityActivity, which waits while the screen is off or a
 * see-through settings app is in front. The user's choice arrives through updateAuthorizeState and
 * either launches the native activity or stops native streaming. Native code calls the
 * onNativeActivity methods and postEventFromNative, which forward states to the client callback or
 * queue messages on a dedicated handler thread. screenOn, cachedStartEvent and authViewState are
 * shared by key events, binder calls and the delayed SHOW_AUTHORIZATION_VIEW message, and
 * onTerminateActivity resets the last two together.
 */
package quasavex.previewtools;

import android.app.ActivityOptions;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.osui.dialog.OSUIAlertDialogBuilder;
import com.google.gson.Gson;

import java.util.List;

import quasavex.previewtools.bean.ConnectionInfo;
import quasavex.previewtools.executor.ControllerExecutor;
import quasavex.previewtools.executor.RunnableExecutor;
import quasavex.previewtools.network.usb.USBBulkManager;
import quasavex.previewtools.receiver.SettingChangeReceiver;
import quasavex.previewtools.receiver.StreamEventReceiver;
import quasavex.previewtools.util.DeviceUtils;
import quasavex.previewtools.util.NotificationUtil;
import quasavex.previewtools.util.PicoLogUtils;
import quasavex.previewtools.util.StreamPerformanceBean;

public class StreamingService extends Service {


    private StreamServiceBinder mStreamServiceBinder;

    /**
     * onCreate sets CREATED. onTerminateProcess only proceeds from CREATED and moves through
     * RELEASING to RELEASED, so a second termination call returns at once.
     */
    public ServiceState serviceState = ServiceState.RELEASED;

    enum ServiceState {
        CREATED,
        INITIALING,
        INITIALED,
        RELEASING,
        RELEASED
    }

    private SettingChangeReceiver settingChangeReceiver;
    private IStreamCallback streamCallback;
    private ITerminate terminateCallback;
    /**
     * The id, channel id and channel name are passed to NotificationUtil.startForeground in
     * onCreate, which keeps the service in the foreground for its whole life.
     */
    private static final int STREAM_FOREGROUND_ID = 0x112;
    private static final String STREAM_CHANNEL_ID = "pico_stream";
    private static final String STREAM_CHANNEL_NAME = "picostream";
    public static final String ACTION_START_STREAM = "action.start_stream";
    public static final String EXTRA_ENABLE_TEST_HUB_DEMO = "enable_test_hub_demo";
    /**
     * These activity lifecycle codes (10 to 15) are forwarded unchanged to the client callback
     * through onUpdateStreamState by the matching onNativeActivity method.
     */
    private static final int ACTIVITY_CREATED = 10;
    public static final int ACTIVITY_STARTED = 11;
    public static final int ACTIVITY_RESUMED = 12;
    public static final int ACTIVITY_PAUSED = 13;
    public static final int ACTIVITY_STOPPED = 14;
    public static final int ACTIVITY_DESTROYED = 15;
    /**
     * This is the message code of the delayed request that shows the authorization view again on
     * eventHandler. sendShowAuthViewMsg removes any pending copy first, so at most one is queued.
     */
    public static final int SHOW_AUTHORIZATION_VIEW = 1000;
    /**
     * These are the return codes of the binder calls. MSG_INVALID_PARAM is returned only when
     * startStream cannot parse its config.
     */
    public static final int MSG_OK = 0;
    public static final int MSG_INVALID_PARAM = 1;
    private HandlerThread eventHandlerThread;
    private EventHandler eventHandler;
    private StreamConfig2 currentStreamConfig;
    private boolean enableTestHubDemo = false;

    public static final int INITIALIZED = 0;
    public static final int CONFIGURED = 1;
    public static final int STARTING = 2;
    public static final int STARTED = 3;
    public static final int STOPPING = 4;
    public static final int STOPPED = 5;
    public static final int RELEASED = 6;

    private StreamEventReceiver streamEventReceiver;
    /**
     * Mirrors whether the default display is on. It is read from DisplayManager in onCreate and
     * then updated on each power-key event.
     */
    private boolean screenOn;
    /**
     * Set when a start request arrives while the screen is off, so that turning the screen on
     * schedules the authorization view again. AUTHORIZE_DENY, AUTHORIZE_AUTH and
     * onTerminateActivity clear it.
     */
    private boolean cachedStartEvent;
    /**
     * Holds the last authorization view state the service knows of. AUTHORIZE_DESTROYED means no
     * view is pending, and AUTHORIZE_FOREGROUND makes startAuthorityActivity return early.
     */
    private int authViewState;

    private AlertDialog alertDialog;
    /**
     * Stops showAuthorizationDialog from stacking a second dialog; each button handler sets it
     * back to false.
     */
    private boolean authorizationDialogShowing;

    private final StreamEventReceiver.OnPhysicalKeyDownListener physicalKeyDownListener = new StreamEventReceiver.OnPhysicalKeyDownListener() {
        @Override
        public void onControllerBackKeyDouble() {
        }

        @Override
        public void onHomeKeyLongDown() {
            PicoLogUtils.d("onHomeKeyLongDown");
            nativeRedirect();
        }

        @Override
        public void onHomeKeyDown() {
            PicoLogUtils.d("onHomeKeyDown");
        }

        // When the screen turns on and a start was cached, or the authorization view has not been
        // destroyed, the view is scheduled to show 2000 ms later from a pool thread. When the
        // screen turns off, any pending show is removed so the view never opens on a dark screen.
        @Override
        public void onPowerKeyDown(boolean screenOn) {
            StreamingService.this.screenOn = screenOn;
            PicoLogUtils.i("onPowerKeyDown, screen on ? " + screenOn);
            if (StreamingService.this.screenOn) {
                if (cachedStartEvent || authViewState != StreamAuthorityActivity.AUTHORIZE_DESTROYED) {
                    RunnableExecutor.getInstance().getExecutorService().execute(() -> {
                        sendShowAuthViewMsg(2000);
                    });
                }
            }else{
                removeAuthViewMsg();
            }

        }
    };


    static {
        // The library must be loaded before any native method runs, including nativeInitStream in
        // onCreate, so it is loaded when the class is initialized.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PicoLogUtils.i("onCreate");
        // The event handler is created before nativeInitStream, because postEventFromNative drops
        // any event that arrives while eventHandler is still null.
        serviceState = ServiceState.CREATED;
        NotificationUtil.startForeground(this, STREAM_CHANNEL_NAME, STREAM_CHANNEL_ID, STREAM_FOREGROUND_ID);
        this.initEventHandler();
        mStreamServiceBinder = new StreamServiceBinder();
        settingChangeReceiver = new SettingChangeReceiver(this);
        settingChangeReceiver.registerSettingReceiver();
        nativeInitStream();
        USBBulkManager.getInstance().setStreamingService(this);
        connectToControllerService();
        initKeyReceiver();
        screenOn = screenOn();
        // Starts with no authorization view pending, so the first power-on only schedules the view
        // if a start was cached.
        authViewState = StreamAuthorityActivity.AUTHORIZE_DESTROYED;
        PicoLogUtils.i("screenOn = " + screenOn);
    }

    @Override
    public IBinder onBind(Intent intent) {
        PicoLogUtils.i("onBind");
        return mStreamServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PicoLogUtils.i("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PicoLogUtils.i("onStartCommand");
        // Only an ACTION_START_STREAM intent reads the test-hub flag and initializes USB bulk
        // transfer; null or other intents are only logged. START_NOT_STICKY means the system does
        // not recreate the service after it is killed unless new start requests are pending.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_START_STREAM.equals(action)) {
                this.enableTestHubDemo = intent.getBooleanExtra(EXTRA_ENABLE_TEST_HUB_DEMO, false);
                USBBulkManager.getInstance().init();
                PicoLogUtils.i("ACTION_START_STREAM enableTestHubDemo = " + this.enableTestHubDemo);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers and the handler thread are released before the native side. System.exit(0)
        // then ends the whole process, so singletons such as USBBulkManager do not survive into a
        // later service instance.
        super.onDestroy();
        PicoLogUtils.i("onDestroy");
        releaseKeyReceiver();
        settingChangeReceiver.unRegisterSettingReceiver();
        if (settingChangeReceiver != null) {
            settingChangeReceiver = null;
        }
        this.releaseEventHandler();
        nativeReleaseStream();
        NotificationUtil.stopForeground(this);
        System.exit(0);
    }

    /**
     * Repeat calls do nothing once eventHandler exists. The handler is bound to the thread's
     * looper, so its messages, including SHOW_AUTHORIZATION_VIEW and heartbeats, run on
     * streamEventThread rather than the main thread.
     */
    private void initEventHandler() {
        if (this.eventHandler == null) {
            eventHandlerThread = new HandlerThread("streamEventThread");
            eventHandlerThread.start();
            eventHandler = new EventHandler(this, eventHandlerThread.getLooper());
        }
    }

    private void releaseEventHandler() {
        PicoLogUtils.i("releaseEventHandler");
        // Quitting the looper discards queued messages, so a pending authorization-view message is
        // dropped here.
        if (this.eventHandlerThread != null) {
            this.eventHandlerThread.quit();
            this.eventHandlerThread = null;
        }
        if (this.eventHandler != null) {
            this.eventHandler.release();
            this.eventHandler = null;
        }
    }

    private void initKeyReceiver() {
        // The null guard lets onCreate and onNativeActivityCreated both call this without
        // registering the receiver twice.
        if (this.streamEventReceiver == null) {
            this.streamEventReceiver = new StreamEventReceiver();
            this.streamEventReceiver.registerAppEventReceiver(this);
            this.streamEventReceiver.setKeyDownListener(physicalKeyDownListener);
        }
    }

    private void releaseKeyReceiver() {
        if (this.streamEventReceiver != null) {
            // The listener is detached before unregistering, so a key event that is already being
            // delivered does not reach the service after release.
            this.streamEventReceiver.setKeyDownListener(null);
            unregisterReceiver(streamEventReceiver);
            this.streamEventReceiver = null;
        }
    }

    public void onNativeActivityCreated() {
        PicoLogUtils.d("onNativeActivityCreated");
        initKeyReceiver();
        // A null config means the native activity started without startStream or
        // startNativeActivity having stored one, and the process exits instead of running the
        // timer task.
        if (currentStreamConfig == null) {
            PicoLogUtils.i("currentStreamConfig null exit process");
            System.exit(0);
            return;
        }
        if (this.eventHandler != null) {
            // The timer task starts only after the config check, because startNativeActivity has
            // already passed the same config to eventHandler.
            eventHandler.initTimerTask();
        }
        onUpdateStreamState(ACTIVITY_CREATED);
    }

    public void onNativeActivityStarted() {
        PicoLogUtils.d("onNativeActivityStarted");

        onUpdateStreamState(ACTIVITY_STARTED);
    }

    public void onNativeActivityResumed() {
        PicoLogUtils.d("onNativeActivityResumed");
        onUpdateStreamState(ACTIVITY_RESUMED);
    }

    public void onNativeActivityPaused() {
        PicoLogUtils.d("onNativeActivityPaused");
        onUpdateStreamState(ACTIVITY_PAUSED);
    }

    public void onNativeActivityStopped() {
        onUpdateStreamState(ACTIVITY_STOPPED);
    }

    public void onNativeActivityDestroyed() {
        PicoLogUtils.d("onNativeActivityDestroyed");
        onUpdateStreamState(ACTIVITY_DESTROYED);
        if (this.eventHandler != null) {
            // The timer task is released after the destroyed state has been sent, so it stops
            // together with the activity it tracks.
            eventHandler.releaseTimerTask();
        }
    }

    public void onSetLogLevel(int logLevel) {
        nativeSetLogLevel(logLevel);
    }

    public void onUpdateStreamState(int state) {

        // A failed client call is only logged here, unlike receiveData, which tears the service
        // down on the same exception.
        try {
            if (streamCallback != null) {
                streamCallback.NotifyStreamState(state);
            }


        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onTerminateActivity() {
        // The client's terminate callback runs first. Then the cached start and the authorization
        // state are cleared, so a later power-on does not show the view again, and every activity
        // the application tracks is closed.
        try {
            if (terminateCallback != null) {
                terminateCallback.onTerminate();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        cachedStartEvent = false;
        authViewState = StreamAuthorityActivity.AUTHORIZE_DESTROYED;
        PicoStreamApplication.getInstance().removeAllActivities();
    }

    public void sendStopHubServiceBroadcast(String action) {
        PicoLogUtils.i("sendStopHubServiceBroadcast");
        Intent intent = new Intent(action);
        this.sendBroadcast(intent);
    }

    public void onStartStream() {
        PicoLogUtils.i("onStartStream");
        // While the screen is off, the request is only remembered. The power-key listener
        // schedules the authorization view once the screen turns on.
        if (!screenOn) {
            cachedStartEvent = true;
            return;
        }
        startStream();
    }

    public void onSendKeepAlive() {
        nativeSendKeepAlive();
    }

    public void onDisconnectRpc() {
        nativeDisconnectRpc();
    }

    public void onTerminateProcess() {
        // This runs only from CREATED. The intermediate RELEASING state covers the teardown steps,
        // which close activities, release the application and send the hub stop request.
        if (serviceState != ServiceState.CREATED) {
            return;
        }
        serviceState = ServiceState.RELEASING;
        onTerminateActivity();
        PicoStreamApplication.getInstance().release();
        onStopHubService();
        serviceState = ServiceState.RELEASED;
    }


    public void onUpdateHmdState(int[] states) {
        nativeUpdateHmdAndCtrlState(states);
    }

    public void onStartHubService() {
        PicoLogUtils.i("onStartHubService");
        Intent intent = new Intent();
        String packageName = "com.pico.developerhubservice";
        String className = "com.pico.developerhubservice.HubService";
        String action = "com.pico.developer.hub.streaming.on";
        // enableTestHubDemo, taken from the last ACTION_START_STREAM intent, switches the target
        // component and action to the demo hub. startForegroundService is used, and a missing
        // component raises an exception that is caught and logged.
        if (this.enableTestHubDemo) {
            packageName = "com.quasavex.hubservicedemo";
            className = "com.quasavex.hubservicedemo.TestHubService";
            action = "action.com.quasavex.hubservicedemo.on";
        }
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        intent.setAction(action);
        try {
            this.startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PicoLogUtils.i("HubService not found");
        }


    }


    /**
     * This mirrors onStartHubService with the matching off action, but uses startService, because
     * the request asks the hub to stop rather than start work in the foreground.
     */
    public void onStopHubService() {
        PicoLogUtils.i("onStopHubService");
        Intent intent = new Intent();
        String packageName = "com.pico.developerhubservice";
        String className = "com.pico.developerhubservice.HubService";
        String action = "com.pico.developer.hub.streaming.off";
        if (this.enableTestHubDemo) {
            packageName = "com.quasavex.hubservicedemo";
            className = "com.quasavex.hubservicedemo.TestHubService";
            action = "action.com.quasavex.hubservicedemo.off";
        }
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        intent.setAction(action);
        try {
            this.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PicoLogUtils.i("HubService not found");
        }
    }

    private void startStream() {
        startAuthorityActivity();
    }

    /**
     * Native code calls this with the service as an opaque object. what, arg1, arg2 and obj become
     * one Message on the event thread. Events are dropped while eventHandler is null, which
     * happens before initEventHandler and after releaseEventHandler. Posts from several native
     * threads are serialized on the class lock.
     */
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {

        StreamingService mService = (StreamingService) weakThiz;
        if (weakThiz == null) {
            return;
        }
        if (mService.eventHandler != null) {
            PicoLogUtils.v("postEventFromNative  " + what);
            synchronized (StreamingService.class) {

                Message m = mService.eventHandler.obtainMessage(what, arg1, arg2, obj);
                mService.eventHandler.sendMessage(m);
            }
        }
    }

    /**
     * The delay is in milliseconds. Any earlier pending request is removed first, so a call 2000
     * ms after another restarts the wait rather than showing the view twice. This needs
     * eventHandler to have been created.
     */
    private void sendShowAuthViewMsg(int delay) {
        PicoLogUtils.i("sendShowAuthViewMsg : " + delay);
        removeAuthViewMsg();
        this.eventHandler.sendEmptyMessageDelayed(SHOW_AUTHORIZATION_VIEW, delay);
    }

    private void removeAuthViewMsg() {
        if (this.eventHandler.hasMessages(SHOW_AUTHORIZATION_VIEW)) {
            this.eventHandler.removeMessages(SHOW_AUTHORIZATION_VIEW);
        }
    }

    /**
     * The client's binder is gone, so the callback is dropped, activities are closed, and stopSelf
     * leads to onDestroy, which ends the process.
     */
    private void handleRemoteException() {
        PicoLogUtils.d("handleRemoteException");
        streamCallback = null;
        onTerminateActivity();
        stopSelf();
    }

    /**
     * The bytes are passed on unchanged. A RemoteException counts as a lost client and shuts the
     * service down through handleRemoteException.
     */
    private void receiveData(byte[] response) {
        PicoLogUtils.v("receiveData " + response.length);
        try {

            if (streamCallback != null) {
                streamCallback.receiveData(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            handleRemoteException();
        }
    }

    private boolean screenOn() {
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        for (Display display : displayManager.getDisplays()) {
            // Only the default display counts. A secondary display that is on still yields false.
            if (display.getDisplayId() == Display.DEFAULT_DISPLAY && display.getState() == Display.STATE_ON) {
                return true;
            }
        }
        return false;
    }

    private void connectToControllerService() {
        // The controller connection is initialized once per process; later calls find it already
        // initialized.
        if (!ControllerExecutor.getInstance().isInitialized()) ControllerExecutor.getInstance().initialize();
    }

    /**
     * The client's config is kept (its overlay flag reaches the timer task); without one, a default
     * config is stored, so the null check in onNativeActivityCreated passes. NEW_TASK is needed to
     * start an activity from a service. The activity is placed on display 0.
     */
    public void startNativeActivity() {
        if (this.currentStreamConfig == null) this.currentStreamConfig = new StreamConfig2();
        if (this.eventHandler != null) {
            this.eventHandler.setStreamConfig(this.currentStreamConfig);
        }
        nativeStartStreaming(null);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("quasavex.previewtools", "quasavex.previewtools.StreamingNativeActivity");
        intent.setComponent(componentName);
        intent.setAction(ACTION_START_STREAM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
        this.startActivity(intent, options.toBundle());

    }

    public void startAuthorityActivity() {
        PicoLogUtils.i("startAuthorityActivity");
        // The checks run in order. A view already in the foreground ends the call. A see-through
        // settings package in front reschedules the view after 2000 ms. A dark screen caches the
        // start and clears any pending show. Only after all three does the authorization activity
        // launch in a new task.
        if (authViewState == StreamAuthorityActivity.AUTHORIZE_FOREGROUND) {
            PicoLogUtils.i("startAuthorityActivity : AUTHORIZE_FOREGROUND return");
            return;
        }
        String seethroughApp = getRunningApp();
        if (seethroughApp != null && seethroughApp.equals("com.pvr.seethrough.setting")) {
            PicoLogUtils.i("seethrough showing");
            sendShowAuthViewMsg(2000);
            return;
        }
        if (!screenOn) {
            removeAuthViewMsg();
            cachedStartEvent = true;
            return;
        }
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("quasavex.previewtools", "quasavex.previewtools.StreamAuthorityActivity");
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void sendKeepAliveOnce() {
        // arg1 carries SEND_HEARTBEAT_ONCE, which tells the event handler to send a single
        // heartbeat on its thread; the calling thread does not wait for it.
        Message m = eventHandler.obtainMessage(EventHandler.NOTIFY_SEND_HEARTBEAT, EventHandler.SEND_HEARTBEAT_ONCE, 0);
        eventHandler.sendMessage(m);
    }

    private void showAuthorizationDialog() {
        // The dialog belongs to the application context with the overlay window type, because a
        // service has no activity window. It cannot be cancelled, so only the two buttons close
        // it. The positive button starts the native activity, and the negative one only dismisses
        // the dialog.
        if (authorizationDialogShowing) {
            PicoLogUtils.i("authorizationDialog is showing, so do nothing");
            return;
        }
        alertDialog = new OSUIAlertDialogBuilder(PicoStreamApplication.getAppContext(), R.style.OSUITheme_Dialog_Alert).setTitle("是否允许启动串流")
                .setPositiveButton("允许", (dialog, which) -> {
                    PicoLogUtils.i("stream authorized, start NativeActivity");
                    alertDialog.dismiss();
                    authorizationDialogShowing = false;
                    startNativeActivity();
                }).setNegativeButton("拒绝", (dialog, which) -> {
                    PicoLogUtils.i("stream denied, send finish");
                    alertDialog.dismiss();
                    authorizationDialogShowing = false;
                }).create();
        authorizationDialogShowing = true;
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        alertDialog.show();
        PicoLogUtils.i("alertDialog showed");
    }

    private String getRunningApp() {
        // Looks at usage stats from the last 2000 ms and keeps the entry with the latest last-used
        // time. For example, with A last used 1500 ms ago and B 200 ms ago, B is returned. The
        // result is null when the query returns nothing, such as without usage access.
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, ts - 2000, ts);
        if (usageStats == null || usageStats.isEmpty()) return null;
        UsageStats recentStats = null;
        for (UsageStats usageStat : usageStats) {
            if (recentStats == null || recentStats.getLastTimeUsed() < usageStat.getLastTimeUsed()) {
                recentStats = usageStat;
            }
        }
        return recentStats.getPackageName();
    }

    /**
     * These methods are implemented in native-lib, which is loaded in the static block.
     */
    public native static int nativeGetCurrentFrameRate();

    public native static int nativeGetAverageDelayTime();

    public native void nativeInitStream();

    public native void nativeReleaseStream();

    private native int nativeStartStreaming(StreamConfig2 config);

    private native void nativeStopStreaming();

    private native void nativeScreenOn(boolean screenOn);

    private native int nativeSendKeepAlive();

    private native void nativeDisconnectRpc();

    private native void nativeRedirect();

    private native int nativeUpdateHmdAndCtrlState(int[] states);

    public native static boolean nativeStreamVRAvailable();

    public native static long[] nativeGetPacketLossRate();

    public native static void nativeShowMarkTexture(boolean show);

    public native static StreamPerformanceBean nativeGetPerformanceInfo();

    public native int nativeInitBulk(ConnectionInfo connectionInfo);

    public native void nativeSetLogLevel(int level);

    public native void nativeForceDebuggable(boolean debuggable);

    public native void nativeSendData(byte[] data, int size);

    public native StreamConfig2 nativeGetStreamConfig();


    /**
     * The binder methods run on binder threads, not the main thread, and write the fields the rest
     * of the service reads.
     */
    public final class StreamServiceBinder extends IStreamService.Stub {

        @Override
        public void initStreamService(IStreamCallback callback) throws RemoteException {
            PicoLogUtils.d("initStreamService");
            streamCallback = callback;
        }

        @Override
        public int initBulk() throws RemoteException {
            int result = nativeInitBulk(DeviceUtils.getConnectionInfo());
            PicoLogUtils.i("initBulk result = " + result);
            return result;
        }

        @Override
        public int startStream(String config) throws RemoteException {
            // A parse exception or a null result returns MSG_INVALID_PARAM and leaves the stored
            // config unchanged. A valid config is stored before native start, so
            // onNativeActivityCreated finds it, and the native result code is returned to the
            // client.
            Gson gson = new Gson();
            StreamConfig2 streamConfig2 = null;
            try {
                streamConfig2 = gson.fromJson(config, StreamConfig2.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (streamConfig2 == null) {
                PicoLogUtils.e("streamConfig2 is null");
                return MSG_INVALID_PARAM;
            }
            currentStreamConfig = streamConfig2;
            eventHandler.setStreamConfig(streamConfig2);
            return nativeStartStreaming(streamConfig2);
        }

        @Override
        public int stopStream(String reason) throws RemoteException {
            // The reason is only logged; this closes activities and resets authorization state
            // through onTerminateActivity, then reports MSG_OK.
            PicoLogUtils.i("stopStream " + reason);
            onTerminateActivity();
            return MSG_OK;
        }

        @Override
        public void sendData(byte[] data) throws RemoteException {
            // data must not be null; its full length is passed as the size.
            nativeSendData(data, data.length);
        }

        @Override
        public void registerTerminate(ITerminate terminate) throws RemoteException {
            terminateCallback = terminate;
        }

        @Override
        public void sendCmd(int code, String param) throws RemoteException {

        }

        @Override
        public void forceDebuggable(boolean debuggable) throws RemoteException {
            PicoLogUtils.i("forceDebuggable " + debuggable);
            nativeForceDebuggable(debuggable);
        }

        @Override
        public int updateAuthorizeState(int state) throws RemoteException {
            PicoLogUtils.i("updateAuthorizeState : " + state);
            // CREATED and FOREGROUND both record FOREGROUND, which blocks a repeat launch.
            // BACKGROUND records BACKGROUND and shows the view again 2 s later. DENY clears
            // everything and stops native streaming, and AUTH clears everything and starts the
            // native activity. Any other state changes nothing, and the result is MSG_OK.
            switch (state){
                case StreamAuthorityActivity.AUTHORIZE_CREATED:
                case StreamAuthorityActivity.AUTHORIZE_FOREGROUND:
                    authViewState = StreamAuthorityActivity.AUTHORIZE_FOREGROUND;
                    break;
                case StreamAuthorityActivity.AUTHORIZE_BACKGROUND:
                    if (state == StreamAuthorityActivity.AUTHORIZE_DESTROYED) {
                        removeAuthViewMsg();
                        return MSG_OK;
                    }
                    authViewState = StreamAuthorityActivity.AUTHORIZE_BACKGROUND;
                    sendShowAuthViewMsg(2000);
                    break;
                case StreamAuthorityActivity.AUTHORIZE_DENY:
                    authViewState = StreamAuthorityActivity.AUTHORIZE_DESTROYED;
                    cachedStartEvent = false;
                    removeAuthViewMsg();
                    nativeStopStreaming();
                    break;
                case StreamAuthorityActivity.AUTHORIZE_AUTH:
                    cachedStartEvent = false;
                    authViewState = StreamAuthorityActivity.AUTHORIZE_DESTROYED;
                    removeAuthViewMsg();
                    startNativeActivity();
                    break;
            }
            return MSG_OK;
        }
    }
}

/*
 * Serializes streaming lifecycle, heartbeat and battery-report events on the looper given to the
 * constructor and forwards each one to StreamingService, held through a weak reference.
 * handleMessage dispatches on msg.what, and several cases reschedule themselves with
 * sendEmptyMessageDelayed. These form repeating chains for heartbeats every 500 ms, HMD state
 * every 30 s and hub-service start every 5 s, plus a 1500 ms receive timeout that terminates the
 * process when heartbeats stop. A StreamTimerTask, created by initTimerTask from the config given
 * to setStreamConfig, drives the loading and image-availability display. release stops that task
 * and drops every pending message, which ends all chains.
 */
package quasavex.previewtools;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import quasavex.previewtools.executor.ControllerExecutor;
import quasavex.previewtools.util.PicoLogUtils;
import quasavex.previewtools.util.StreamTimerTask;

/**
 * Runs every stream and heartbeat event on one looper, so the handlers never run at the same time.
 * Lifecycle codes are powers of two from 1 to 8192. The NOTIFY codes and SHOW_AUTHORIZATION_VIEW sit outside that
 * range.
 */
public class EventHandler extends Handler {
    /**
     * Each code is a single bit, but handleMessage matches exact values, so a what that combines
     * bits, such as 3, falls to the default log.
     */
    private static final int STREAM_MSG_ACTIVITY_CREATED = 1;
    private static final int STREAM_MSG_ACTIVITY_STARTED = 2;
    private static final int STREAM_MSG_ACTIVITY_RESUMED = 4;
    private static final int STREAM_MSG_ACTIVITY_PAUSED = 8;
    private static final int STREAM_MSG_ACTIVITY_STOPPED = 16;
    private static final int STREAM_MSG_ACTIVITY_DESTROYED = 32;
    private static final int STREAM_MSG_CONTROLLER_BACK_LONG = 64;
    private static final int STREAM_MSG_CONTROLLER_BACK_DOUBLE = 128;
    private static final int STREAM_MSG_INITIALIZED = 256;
    private static final int STREAM_MSG_IMAGE_AVAILABLE = 512;
    /**
     * These four only route to the stream-state case; the state passed on is read from msg.arg1,
     * not from these values.
     */
    private static final int STREAM_MSG_STARTING = 1024;
    private static final int STREAM_MSG_STARTED = 2048;
    private static final int STREAM_MSG_STOPPING = 4096;
    private static final int STREAM_MSG_STOPPED = 8192;

    private static final int NOTIFY_TERMINATE_STREAM = 16384;
    private static final int NOTIFY_START_STREAM = 32768;
    private static final int NOTIFY_STOP_STREAM = 32769;

    private static final int NOTIFY_CONNECT_RPC = 16385;
    private static final int NOTIFY_DISCONNECT_RPC = 16386;
    /**
     * NOTIFY_UPDATE_HEARTBEAT and NOTIFY_RECEIVE_HEARTBEAT share 16387, so a message sent with
     * either code runs the NOTIFY_RECEIVE_HEARTBEAT case.
     */
    private static final int NOTIFY_UPDATE_HEARTBEAT = 16387;
    private static final int NOTIFY_RECEIVE_HEARTBEAT = 16387;
    private static final int NOTIFY_START_HUB_SERVICE = 32770;
    private static final int NOTIFY_REMOVE_START_HUB_SERVICE = 32771;

    public static final String EXIT_TYPE_BY_CONTROLLER_HOME = "controller_home_by_dialog";
    public static final String EXIT_TYPE_USER_CLOSE = "user_close";
    public static final String EXIT_TYPE_CHANGE_GAME = "enter_game";

    public static final String EXIT_TYPE_FRAME_TIMEOUT = "frame_timeout";
    public static final String EXIT_TYPE_STEAMVR_CLOSE = "manual_exit_steamvr";
    public static final String EXIT_TYPE_CONTROLLER_BACK = "controller_back";
    public static final String EXIT_TYPE_STOP_BTN = "click_stop_from_view";
    public static final String EXIT_TYPE_CONNECTION_EXCEPTION = "connection_timeout";
    public static final String EXIT_TYPE_AOA_STOPPED = "accessory_session_stopped";
    public static final short KEY_AOA_STOPPED = 32;

    /**
     * Placed in arg1 to mark a one-off. A NOTIFY_SEND_HEARTBEAT carrying it sends once without
     * rescheduling, and a NOTIFY_RECEIVE_HEARTBEAT carrying it replies with one keep-alive instead
     * of rearming the timeout. sendEmptyMessage leaves arg1 at 0, so self-scheduled heartbeats
     * keep repeating.
     */
    public static final int SEND_HEARTBEAT_ONCE = 1;
    public static final int NOTIFY_SEND_HEARTBEAT = 4098;

    private static final int NOTIFY_UPDATE_HMD_STATE = 4097;
    private static final int NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT = 4099;


    /**
     * Set only by STREAM_MSG_INITIALIZED and never cleared in this class; until it is set,
     * showLoading does nothing.
     */
    private boolean nativeInitialized;
    private boolean frameSubmitted;
    /**
     * Handed to the StreamTimerTask only when initTimerTask creates it, so a later setStreamConfig
     * does not reach a task that already exists.
     */
    private StreamConfig2 streamConfig;
    private StreamTimerTask streamTimerTask;
    private long activityPausedTs;
    /**
     * Delays in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private static final int SEND_HEARTBEAT_INTERVAL = 500;
    private static final int SEND_HMD_STATE_INTERVAL = 30000;
    private static final int RECEIVE_HEARTBEAT_TIMEOUT = 1500;
    private static final int BACKGROUND_TIME_OUT_TIME = 300000;
    /**
     * Weak so this handler and its queued messages do not keep the service alive; each forwarder
     * checks get() for null and skips the call once the service is gone.
     */
    private WeakReference<StreamingService> streamingService;

    /**
     * Only a lost connection acts, ending the activity the same way a controller double-back does;
     * a restored connection is ignored.
     */
    private final StreamTimerTask.OnSteamVRConnStatusChanged steamVRConnStatusChanged = (connected) -> {
        if (!connected) {
            terminateActivity(0);
        }
    };

    public EventHandler(StreamingService device, Looper looper) {
        super(looper);
        streamingService = new WeakReference<>(device);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case STREAM_MSG_ACTIVITY_CREATED:
                handleNActivityCreated();
                break;
            case STREAM_MSG_ACTIVITY_STARTED:
                handleNActivityStarted();
                break;
            case STREAM_MSG_ACTIVITY_RESUMED:
                handleNActivityResumed();
                break;
            case STREAM_MSG_ACTIVITY_PAUSED:
                handleNActivityPaused();
                break;
            case STREAM_MSG_ACTIVITY_STOPPED:
                handleNActivityStopped();
                break;
            case STREAM_MSG_ACTIVITY_DESTROYED:
                handleNActivityDestroyed();
                break;
            case STREAM_MSG_CONTROLLER_BACK_LONG:
                handleControllerBackLong();
                break;
            case STREAM_MSG_CONTROLLER_BACK_DOUBLE:
                handleControllerBackDouble();
                break;
            case STREAM_MSG_INITIALIZED:
                handleStreamInitialized();
                break;
            case STREAM_MSG_IMAGE_AVAILABLE:
                handleImageAvailable();
                break;
            case STREAM_MSG_STOPPING:
            case STREAM_MSG_STARTING:
            case STREAM_MSG_STARTED:
            case STREAM_MSG_STOPPED:
                // Example: a STREAM_MSG_STARTED message with arg1 5 reports state 5; the what
                // value only chooses this case.
                handleUpdateStreamState(msg.arg1);
                break;
            // Also reached from the NOTIFY_DISCONNECT_RPC case, which queues NOTIFY_STOP_STREAM
            // after cancelling its timers. Clearing the queued authorization request keeps the
            // prompt from opening after the stream has ended.
            case NOTIFY_TERMINATE_STREAM:
            case NOTIFY_STOP_STREAM:
                // drop any pending request to show the authority activity
                if (hasMessages(StreamingService.SHOW_AUTHORIZATION_VIEW)) {
                    removeMessages(StreamingService.SHOW_AUTHORIZATION_VIEW);
                }
                terminateActivity(msg.what);
                break;
            case NOTIFY_UPDATE_HMD_STATE:
                handleUpdateHmdState();
                // Reschedules itself, so once started the report repeats every 30 s until
                // NOTIFY_DISCONNECT_RPC or release removes it.
                sendEmptyMessageDelayed(NOTIFY_UPDATE_HMD_STATE, SEND_HMD_STATE_INTERVAL);
                break;
            // Restarts each chain from scratch. Pending copies are removed first so that a
            // repeated connect does not leave two chains running at double rate. Example: a
            // connect at t=0 sends the state and a heartbeat at once, heartbeats follow at 500 and
            // 1000 ms, and the process terminates at 1500 ms unless a heartbeat arrives first.
            case NOTIFY_CONNECT_RPC:
                if (hasMessages(NOTIFY_UPDATE_HMD_STATE)) {
                    removeMessages(NOTIFY_UPDATE_HMD_STATE);
                }
                sendEmptyMessage(NOTIFY_UPDATE_HMD_STATE);
                if (hasMessages(NOTIFY_SEND_HEARTBEAT)) {
                    removeMessages(NOTIFY_SEND_HEARTBEAT);
                }
                sendEmptyMessage(NOTIFY_SEND_HEARTBEAT);
                if (hasMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT)) {
                    removeMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT);
                }
                sendEmptyMessageDelayed(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT, RECEIVE_HEARTBEAT_TIMEOUT);
                break;
            case NOTIFY_SEND_HEARTBEAT:
                handleSendKeepAlive();
                // Scheduled messages carry arg1 0 and so keep the 500 ms chain going; a one-off
                // with SEND_HEARTBEAT_ONCE sends without adding another and leaves any chain
                // already queued in place.
                if (msg.arg1 != EventHandler.SEND_HEARTBEAT_ONCE) {
                    sendEmptyMessageDelayed(NOTIFY_SEND_HEARTBEAT, SEND_HEARTBEAT_INTERVAL);
                }
                break;
            // Each received heartbeat moves the deadline to 1500 ms after its arrival. Example:
            // heartbeats at 0 and 1200 ms move the timeout from 1500 to 2700 ms.
            case NOTIFY_RECEIVE_HEARTBEAT:
                if (hasMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT)) {
                    removeMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT);
                }
                // A SEND_HEARTBEAT_ONCE message only answers with one keep-alive. The timeout
                // cancelled above is not rearmed, so no timeout runs until the next plain
                // heartbeat or connect.
                if (msg.arg1 == EventHandler.SEND_HEARTBEAT_ONCE) {
                    handleSendKeepAlive();
                    break;
                }
                sendEmptyMessageDelayed(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT, RECEIVE_HEARTBEAT_TIMEOUT);
                break;
            // Cancels all three chains before stopping the stream, so no late heartbeat or timeout
            // fires after the disconnect; the stop itself runs as a separate message.
            case NOTIFY_DISCONNECT_RPC:
                if (hasMessages(NOTIFY_UPDATE_HMD_STATE)) {
                    removeMessages(NOTIFY_UPDATE_HMD_STATE);
                }
                if (hasMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT)) {
                    removeMessages(NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT);
                }
                if (hasMessages(NOTIFY_SEND_HEARTBEAT)) {
                    removeMessages(NOTIFY_SEND_HEARTBEAT);
                }
                sendEmptyMessage(NOTIFY_STOP_STREAM);
                break;
            // Fires when no heartbeat rearmed the deadline within 1500 ms of the last one or of
            // the connect.
            case NOTIFY_RECEIVE_HEARTBEAT_TIMEOUT:
                handleTerminateProcess();
                break;
            case NOTIFY_START_HUB_SERVICE:
                // Removing first keeps a single 5 s retry chain even if the start is requested
                // again; NOTIFY_REMOVE_START_HUB_SERVICE ends the chain.
                removeMessages(NOTIFY_START_HUB_SERVICE);
                handleStartHubService();
                sendEmptyMessageDelayed(NOTIFY_START_HUB_SERVICE, 5000);
                break;
            case StreamingService.SHOW_AUTHORIZATION_VIEW:
                // request to show the authority activity
                if (streamingService.get() != null) {
                    streamingService.get().startAuthorityActivity();
                }
                break;
            case NOTIFY_REMOVE_START_HUB_SERVICE:
                removeMessages(NOTIFY_START_HUB_SERVICE);
                break;
            case NOTIFY_START_STREAM:
                handleStartStream();
                break;
            default:
                PicoLogUtils.i("Unknown message type" + msg.what);
        }
    }

    /**
     * Creates the timer task at most once; later calls do nothing until releaseTimerTask clears
     * it. Call this after setStreamConfig, because the config is handed over only here. Both
     * started tasks are switched on at creation.
     */
    public void initTimerTask() {
        if (streamTimerTask == null) {
            streamTimerTask = new StreamTimerTask(streamingService.get().getApplicationContext(), this);
            streamTimerTask.setSteamVRConnStatusListener(steamVRConnStatusChanged);
            streamTimerTask.setStreamConfig(streamConfig);
            streamTimerTask.doTimerTask(StreamTimerTask.TASK_TYPE.TASK_CHECK_STEAMVR, true);
            streamTimerTask.doTimerTask(StreamTimerTask.TASK_TYPE.TASK_SHOW_PERFORMANCE_TEXTURE, true);
        }
    }

    /**
     * Detaching the listener first means a status change reported while the tasks stop no longer
     * reaches terminateActivity.
     */
    public void releaseTimerTask() {
        if (streamTimerTask != null) {
            streamTimerTask.setSteamVRConnStatusListener(null);
            streamTimerTask.stopAllTasks();
            streamTimerTask = null;
        }
    }

    public StreamConfig2 getStreamConfig() {
        return streamConfig;
    }

    /**
     * A null config throws NullPointerException from the toString call before the field is set.
     */
    public void setStreamConfig(StreamConfig2 streamConfig) {
        PicoLogUtils.i("setStreamConfig " + streamConfig.toString());
        this.streamConfig = streamConfig;
    }

    /**
     * Does nothing before STREAM_MSG_INITIALIZED or while no timer task exists; title is not
     * passed on.
     */
    private void showLoading(boolean show, String title) {
        if (!nativeInitialized) {
            return;
        }
        if (streamTimerTask != null) {
            PicoLogUtils.d("showLoading " + show);
            streamTimerTask.doTimerTask(StreamTimerTask.TASK_TYPE.TASK_SHOW_SHOW_LOADING, show);
        }
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every pending message, ending all
     * repeating chains; new messages are still accepted afterwards.
     */
    public void release() {
        releaseTimerTask();
        removeCallbacksAndMessages(null);
    }

    private void terminateActivity(int msg) {
        PicoLogUtils.i("terminateActivity");
        if (streamingService.get() != null) {
            streamingService.get().onTerminateActivity();
        }
    }

    private void handleNActivityCreated() {
        PicoLogUtils.i("handleNActivityCreated");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityCreated();
        }
    }

    private void handleNActivityStarted() {
        PicoLogUtils.i("handleNActivityStarted");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityStarted();

            // Shows the loading view again on a restart, since STREAM_MSG_ACTIVITY_STOPPED hid it.
            if (nativeInitialized) {
                showLoading(true, null);
            }
        }
    }

    private void handleNActivityResumed() {
        PicoLogUtils.i("handleNActivityResumed");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityResumed();
        }
    }

    private void handleNActivityPaused() {
        PicoLogUtils.i("handleNActivityPaused");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityPaused();
        }
    }

    private void handleNActivityStopped() {
        PicoLogUtils.i("handleNActivityStopped");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityStopped();
            showLoading(false, null);
            frameSubmitted = false;
        }
        // Runs even when the service is gone, so the timer task stops treating images as
        // available.
        if (streamTimerTask != null) {
            streamTimerTask.setImageAvailable(false);
        }
    }

    private void handleNActivityDestroyed() {
        PicoLogUtils.i("handleNActivityDestroyed");
        if (streamingService.get() != null) {
            streamingService.get().onNativeActivityDestroyed();
        }
    }

    private void handleControllerBackLong() {
        PicoLogUtils.i("handleControllerBackLong");

        // Back-long events that arrive before initTimerTask or after release are ignored.
        if (streamTimerTask == null) {
            return;
        }
        streamTimerTask.updateShowMarkStatus();
    }

    private void handleControllerBackDouble() {
        PicoLogUtils.i("handleControllerBackDouble");
        terminateActivity(0);
    }

    private void handleStreamInitialized() {
        PicoLogUtils.i("handleStreamInitialized");
        // Set before showLoading, whose guard would otherwise turn this first call into a no-op.
        nativeInitialized = true;
        showLoading(true, null);
    }

    private void handleImageAvailable() {
        PicoLogUtils.i("handleImageAvailable");
        // Also pushed to the timer task, so image availability holds until
        // STREAM_MSG_ACTIVITY_STOPPED clears both.
        frameSubmitted = true;
        if (streamTimerTask != null) {
            streamTimerTask.setImageAvailable(true);
        }
    }

    private void handleUpdateStreamState(int streamState) {
        PicoLogUtils.i("handleUpdateStreamState " + streamState);
        if (streamingService.get() != null) {
            streamingService.get().onUpdateStreamState(streamState);
        }
    }

    private void handleStartStream() {
        PicoLogUtils.i("handleStartStream");
        if (streamingService.get() != null) {
            streamingService.get().onStartStream();
        }
    }

    private void handleUpdateHmdState() {
        BatteryManager batteryManager = (BatteryManager) PicoStreamApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
        // Slot 0 holds the headset battery capacity percentage, and slots 1 and 2 hold the left
        // and right controller batteries. A controller that is not connected keeps the default 0.
        // Example: a headset at 80 with only the right controller connected at 60 gives {80, 0,
        // 60}.
        int[] results = new int[3];
        results[0] = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        PicoLogUtils.i("hmdBatteryLevel " + results[0]);

        if (ControllerExecutor.getInstance().isLeftControllerConnected()) {
            results[1] = ControllerExecutor.getInstance().getLeftControllerBattery();
            PicoLogUtils.i("getLeftControllerBattery " + results[1]);
        }

        if (ControllerExecutor.getInstance().isRightControllerConnected()) {
            results[2] = ControllerExecutor.getInstance().getRightControllerBattery();
            PicoLogUtils.i("getRightControllerBattery " + results[2]);
        }

        if (streamingService.get() != null) {
            streamingService.get().onUpdateHmdState(results);
        }
    }

    private void handleSendKeepAlive() {
        if (streamingService.get() != null) {
            streamingService.get().onSendKeepAlive();
        }
    }

    private void handleDisconnectRpc() {
        if (streamingService.get() != null) {
            streamingService.get().onDisconnectRpc();
        }
    }

    private void handleTerminateProcess() {
        if (streamingService.get() != null) {
            streamingService.get().onTerminateProcess();
        }
    }


    private void handleStartHubService() {
        if (streamingService.get() != null) {
            streamingService.get().onStartHubService();
        }
    }
}

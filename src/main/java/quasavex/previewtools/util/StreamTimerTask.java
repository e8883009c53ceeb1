/*
 * Runs one-second periodic jobs for a streaming session on a three-thread scheduled pool. There
 * are three jobs: a SteamVR availability check that tells a listener after repeated failures, a
 * loading-animation texture, and a performance overlay that also feeds latency statistics.
 * doTimerTask starts or stops jobs and records their futures in streamingTasks by type;
 * stopAllTasks cancels them all and frees the shared texture helper. The loading and overlay jobs
 * need a context and a stream config, and the overlay job collects nothing until
 * setImageAvailable(true) has been called. Those two jobs share the texture helper under this
 * object's lock.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import quasavex.previewtools.EdgeCompressionConfig;
import quasavex.previewtools.EventHandler;
import quasavex.previewtools.R;
import quasavex.previewtools.StreamConfig2;
import quasavex.previewtools.StreamingService;

public class StreamTimerTask {
    private static final int DISPLAY_MODE_SMOOTH = 1;
    private static final int DISPLAY_MODE_STANDARD = 2;
    private static final int DISPLAY_MODE_HD = 3;
    private static final int DISPLAY_MODE_ULTRA = 4;
    /**
     * Rows are display modes 1 to 4 in order. Columns are render width, render height, encode
     * width, encode height, cut X and cut Y, as read by buildCompressionConfig. For example, mode
     * 3 gives a 2160x2160 render, a 1536x1536 encode and a cut of 624.
     */
    private static final int[][] RESOLUTION = {
            {1664, 1664, 1280, 1280, 384, 384}
            , {1920, 1920, 1472, 1472, 448, 448}
            , {2160, 2160, 1536, 1536, 624, 624}
            , {2560, 2560, 1792, 1792, 768, 768}
    };
    /**
     * At one check a second, the listener fires after 20 consecutive unavailable checks, about 20
     * seconds. The test uses ==, so it fires once per outage and again only after an available
     * check resets the count.
     */
    private static final int MAX_DISCONNECT_STATUS_COUNT = 20;//timer task is executed 1 time/s
    /**
     * Three threads let the job types tick at the same time, which is why the texture helper is
     * only touched under this object's lock by the loading and overlay jobs.
     */
    private static final int EXECUTOR_THREAD_COUNT = 3;
    private final ScheduledExecutorService timerTaskExecutor;
    int renderPerformanceCount = 0;
    private AverageLatencyUtil averageLatencyUtil;
    private Context context;
    private EdgeCompressionConfig compressionConfig;
    private StreamConfig2 currentStreamConfig;
    private boolean showPerformanceTexture;
    private OnSteamVRConnStatusChanged steamVRConnStatusChanged;
    private int steamVRUnavailableTimes;
    private EventHandler eventHandler;
    /**
     * While false, the overlay job neither collects statistics nor draws.
     */
    private boolean imageAvailable;
    private MutilTextureUtil mutilTextureUtil;
    private StreamPerformanceUtil streamPerformanceUtil;
    /**
     * Elapsed-realtime millisecond before which the overlay job skips each tick; set by
     * setImageAvailable.
     */
    private long doStatisticsStartTime;
    /**
     * Futures of started jobs, keyed by type; doTimerTask treats a present key as a duplicate
     * start. The job Runnables never touch this map.
     */
    private final HashMap<TASK_TYPE, ScheduledFuture<?>> streamingTasks;

    public StreamTimerTask(Context context, EventHandler eventHandler) {
        // With a null context the field stays null, and the loading and overlay jobs return early
        // on every tick.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.eventHandler = eventHandler;
        timerTaskExecutor = Executors.newScheduledThreadPool(
                EXECUTOR_THREAD_COUNT
        );
        averageLatencyUtil = new AverageLatencyUtil();
        streamingTasks = new HashMap<>();
    }

    /**
     * A null config clears the current config but leaves compressionConfig and the overlay flag
     * unchanged. A display mode outside 1 to 4 makes compressionConfig null. The flag is reset
     * from the config on each call, overriding any earlier toggle.
     */
    public void setStreamConfig(StreamConfig2 streamConfig) {
        currentStreamConfig = streamConfig;
        if (streamConfig == null) {
            return;
        }
        compressionConfig = buildCompressionConfig(streamConfig.getDisplayMode());
        showPerformanceTexture = streamConfig.getEnablePerfStats();
    }

    /**
     * A running overlay job reads the flag on every tick, so drawing starts or stops without
     * rescheduling, while statistics keep being collected either way.
     */
    public void updateShowMarkStatus() {
        showPerformanceTexture = !showPerformanceTexture;
        StreamingService.nativeShowMarkTexture(showPerformanceTexture);
    }

    public AverageLatencyUtil getAverageLatencyUtil() {
        return averageLatencyUtil;
    }

    public boolean getShowPerformance() {
        return showPerformanceTexture;
    }

    /**
     * Replaces the accumulator instead of clearing it: references already returned by
     * getAverageLatencyUtil keep the old data, and the overlay job adds to the new instance from
     * its next tick.
     */
    public void resetAverageLatencyUtil() {
        averageLatencyUtil = new AverageLatencyUtil();
    }

    /**
     * checkConflict is the start/stop switch: true starts a job with no initial delay and a
     * one-second period unless one of that type is recorded, and false stops the SteamVR or
     * loading job. For the performance type, false still starts the job. The SteamVR job is
     * cancelled with interruption; the loading job is not, so a frame being drawn finishes.
     */
    public void doTimerTask(TASK_TYPE type, boolean checkConflict) {
        if (checkConflict && streamingTasks.containsKey(type)) {
            PicoLogUtils.d("StreamTimerTask doTimerTask,duplicate task "
                    + ", task type is " + type);
            return;
        }
        switch (type) {
            case TASK_CHECK_STEAMVR: {
                if (checkConflict) {
                    streamingTasks.put(type, timerTaskExecutor.scheduleAtFixedRate(steamVRStatusCheckTask, 0,
                            1, TimeUnit.SECONDS));
                    PicoLogUtils.d("StreamTimerTask doTimerTask,"
                            + " do task check steam VR status ");
                } else {
                    ScheduledFuture<?> task = streamingTasks.get(type);
                    // A missing future means the job was never started, so stopping is then a
                    // no-op.
                    if (task != null && !task.isCancelled()) {
                        task.cancel(true);
                        streamingTasks.remove(type);
                    }
                }
            }
            break;
            case TASK_SHOW_SHOW_LOADING: {
                if (checkConflict) {
                    streamingTasks.put(type, timerTaskExecutor.scheduleAtFixedRate(showLoadingTextureTask, 0,
                            1, TimeUnit.SECONDS));
                    PicoLogUtils.v("StreamTimerTask doTimerTask,"
                            + " do task show loading view");
                } else {
                    ScheduledFuture<?> task = streamingTasks.get(type);
                    if (task != null && !task.isCancelled()) {
                        task.cancel(false);
                        streamingTasks.remove(type);
                    }
                }
            }
            break;
            // Pushes the current overlay flag to the native side before the first tick.
            // A task of this type that is already running is replaced and cancelled.
            case TASK_SHOW_PERFORMANCE_TEXTURE: {
                StreamingService.nativeShowMarkTexture(showPerformanceTexture);
                ScheduledFuture<?> replaced = streamingTasks.put(type, timerTaskExecutor.scheduleAtFixedRate(showPerformanceTextureTask, 0, 1
                        , TimeUnit.SECONDS));
                if (replaced != null) {
                    replaced.cancel(false);
                }
                PicoLogUtils.d("StreamTimerTask doTimerTask,"
                        + " do task show stream info");
            }
            break;
            default:
                break;
        }

    }

    /**
     * Entries that are already cancelled stay in the iterator and are dropped by clear().
     * Releasing the texture helper means the next loading or performance tick builds a new one.
     * The helper is released only while no tick is drawing with it: ticks and this release hold
     * this object's lock.
     */
    public void stopAllTasks() {
        Iterator<Map.Entry<TASK_TYPE, ScheduledFuture<?>>> iterator = streamingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TASK_TYPE, ScheduledFuture<?>> entry = iterator.next();
            ScheduledFuture<?> task = streamingTasks.get(entry.getKey());
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
                iterator.remove();
            }
        }
        streamingTasks.clear();
        synchronized (this) {
            if (mutilTextureUtil != null) {
                mutilTextureUtil.release();
                mutilTextureUtil = null;
            }
        }
    }


    /**
     * For example, if an image arrives at elapsed time 5000 ms, statistics begin at the first
     * overlay tick at or after 6000 ms. Passing false stops collection and keeps the old start
     * time.
     */
    public void setImageAvailable(boolean imageAvailable) {
        this.imageAvailable = imageAvailable;
        if (this.imageAvailable) {
            //添加延时 ，避免收到image立马开始统计数据
            doStatisticsStartTime = SystemClock.elapsedRealtime() + 1000;
        }
    }

    /**
     * Loading animation frames, shown one per tick in this order.
     */
    private final int[] loadingResIds = new int[]{
            R.mipmap.stream_loading_1,
            R.mipmap.stream_loading_2,
            R.mipmap.stream_loading_3,
    };
    private int current_loading_image_index = 0;

    /**
     * Each tick draws the next loading frame. The helper is created lazily under the lock and kept
     * across ticks until stopAllTasks releases it.
     */
    private final Runnable showLoadingTextureTask = new Runnable() {
        @Override
        public void run() {
            if (context == null || currentStreamConfig == null) {
                PicoLogUtils.d("StreamTimerTask : show loading, "
                        + "" + " context == null || currentStreamConfig == null");
                return;
            }
            synchronized (StreamTimerTask.this) {
                if (mutilTextureUtil == null) {
                    mutilTextureUtil = new MutilTextureUtil();
                }
                // Wrapping before use keeps the index in range: it runs 0, 1, 2, 0, and so on, and
                // the field itself never exceeds 3.
                current_loading_image_index = current_loading_image_index % loadingResIds.length;
                View loadingView = mutilTextureUtil.createLoadingView(context,
                        R.layout.loading_image_view,
                        loadingResIds[current_loading_image_index]);

                current_loading_image_index++;
                // Loading and overlay images are both rendered at 2160x2160, whatever the display
                // mode.
                mutilTextureUtil.loadingViewToBitmap(loadingView, LOADING_VIEW_WIDTH,  LOADING_VIEW_HEIGHT);
                mutilTextureUtil.drawLoadingImage();
            }
            PicoLogUtils.v("StreamTimerTask show loading view");

        }
    };

    private final Runnable steamVRStatusCheckTask = new Runnable() {
        @Override
        public void run() {
            // Any available result resets the counter, so only an unbroken run of failures reaches
            // the listener; this job never reports true.
            if (!StreamingService.nativeStreamVRAvailable()) {
                steamVRUnavailableTimes++;
                if (steamVRUnavailableTimes == MAX_DISCONNECT_STATUS_COUNT
                        && steamVRConnStatusChanged != null) {
                    PicoLogUtils.i("steamVRStatusCheckTask, count is " + steamVRUnavailableTimes);
                    steamVRConnStatusChanged.onConnStatusChanged(false);
                }
            } else {
                steamVRUnavailableTimes = 0;
            }
        }
    };
    private static final int LOADING_VIEW_WIDTH  = 2160;
    private static final int LOADING_VIEW_HEIGHT = 2160;
    private final Runnable showMarkTextureTask = new Runnable() {
        @Override
        public void run() {
            if (context != null && currentStreamConfig != null) {
                if (showPerformanceTexture) {
                    if (mutilTextureUtil == null) {
                        mutilTextureUtil = new MutilTextureUtil();
                        mutilTextureUtil.initTextBitmap(context, compressionConfig.getEncodeWidth(), compressionConfig.getEncodeHeight());
                        PicoLogUtils.d("StreamTimerTask begin show mark texture");
                    }
                    if (currentStreamConfig.getTransMode() != 0) {
                        if (currentStreamConfig.getTransMode() == Constants.TYPE_WIFI) {
                            //开启TCP传输模式
                            int averageDelayTime = StreamingService.nativeGetAverageDelayTime();
                            int currentFrameRate = StreamingService.nativeGetCurrentFrameRate();
                            //TCP传输协议
                            mutilTextureUtil.drawTCPStreamInfo(averageDelayTime, currentFrameRate, compressionConfig.getEncodeWidth());
                        }
                    }
                } else {
                    PicoLogUtils.d("StreamTimerTask stop show mark texture");
                }
            } else {
                PicoLogUtils.d("StreamTimerTask : show mark texture, "
                        + "context == null || currentStreamConfig == null");
            }
        }
    };
    private final Runnable showPerformanceTextureTask = new Runnable() {
        @Override
        public void run() {
            // Ticks do nothing until setImageAvailable(true) and the one-second delay after it
            // have both passed.
            if (!imageAvailable) {
                return;
            }

            if (SystemClock.elapsedRealtime() < doStatisticsStartTime) {
                //未达到最早 开始统计延时的时间
                return;
            }

            StreamPerformanceBean streamPerformanceBean = StreamingService.nativeGetPerformanceInfo();
            PicoLogUtils.v("get StreamPerformanceBean from native : "
                    + streamPerformanceBean.toString());

            // Every eligible tick adds its sample to the latency statistics, whether or not the
            // overlay is shown.
            averageLatencyUtil.addStatistics(streamPerformanceBean);
            //有push的第一帧之后，才开始统计延时及展示性能信息
            if (showPerformanceTexture) {
                if (context == null || currentStreamConfig == null) {
                    PicoLogUtils.d("StreamTimerTask context == null || currentStreamConfig == null");
                    return;
                }
                synchronized (StreamTimerTask.this) {
                    if (mutilTextureUtil == null) {
                        mutilTextureUtil = new MutilTextureUtil();
                    }
                    // The performance helper is built once, for every transfer mode. The Wi-Fi
                    // adapter is set up first, for the Wi-Fi modes 1 and 4 only.
                    if (streamPerformanceUtil == null) {
                        if (currentStreamConfig.getTransMode() == Constants.TYPE_WIFI
                                || currentStreamConfig.getTransMode() == Constants.TYPE_WIFI_DONGLE) {
                            WifiSDKUtil.getInstance().registerWifiStateListener(context.getApplicationContext());
                        }
                        streamPerformanceUtil = new StreamPerformanceUtil(context, currentStreamConfig);
                    }
                    // For modes other than the two Wi-Fi ones, the shared adapter is created here
                    // on first use.
                    streamPerformanceBean.setBandWidth(WifiSDKUtil.getInstance().getWifiAdapter(context).getBandwidth());
                    // The layout is inflated again on every tick and filled with this tick's data
                    // before it is rendered.
                    View view = streamPerformanceUtil.inflateViewFromRes(R.layout.dialog_stream_performance_info);
                    streamPerformanceUtil.setPerformanceData(streamPerformanceBean);
                    mutilTextureUtil.performanceViewToBitmap(view, LOADING_VIEW_WIDTH,  LOADING_VIEW_HEIGHT);
                    mutilTextureUtil.drawPerformanceImage();
                }

                PicoLogUtils.v("StreamTimerTask show performance texture");
            }
        }
    };


    public void setSteamVRConnStatusListener(OnSteamVRConnStatusChanged listener) {
        steamVRConnStatusChanged = listener;
    }

    /**
     * Maps display mode 1 to 4 onto RESOLUTION row mode minus one. Any other value, including 0,
     * gives null rather than a default.
     */
    private EdgeCompressionConfig buildCompressionConfig(int predefined) {
        EdgeCompressionConfig config = new EdgeCompressionConfig();
        if (predefined == DISPLAY_MODE_SMOOTH
                || predefined == DISPLAY_MODE_STANDARD
                || predefined == DISPLAY_MODE_HD
                || predefined == DISPLAY_MODE_ULTRA) {
            config.setRenderWidth(RESOLUTION[predefined - 1][0]);
            config.setRenderHeight(RESOLUTION[predefined - 1][1]);
            config.setEncodeWidth(RESOLUTION[predefined - 1][2]);
            config.setEncodeHeight(RESOLUTION[predefined - 1][3]);
            config.setCutX(RESOLUTION[predefined - 1][4]);
            config.setCutY(RESOLUTION[predefined - 1][5]);
        } else {
            return null;
        }
        return config;
    }

    /**
     * 检查SteamVR的连接情况
     */
    public interface OnSteamVRConnStatusChanged {
        /**
         * In this class it is only called with false, from the SteamVR check.
         */
        void onConnStatusChanged(boolean netState);
    }

    /**
     * 定时任务类型
     */
    public enum TASK_TYPE {
        /**
         * 检查SteamVR的有效性
         */
        TASK_CHECK_STEAMVR,
        /**
         * 渲染性能贴图
         */
        TASK_SHOW_PERFORMANCE_TEXTURE,
        /**
         * 渲染loading贴图
         */
        TASK_SHOW_SHOW_LOADING
    }

}

/*
 * Builds a stream performance panel and keeps it filled. The constructor resolves localized labels
 * and reads the transport mode once. inflateViewFromRes builds the view on its first call, with a
 * three-column grid, its adapter and a connection header chosen by transport. Later calls only
 * refresh the Wi-Fi link speed. Both setPerformanceData overloads forward to the adapter and do
 * nothing until the view exists, so inflateViewFromRes must run first. The adapter binds one cell
 * per label, taking values either from a pushed string array or from a StreamPerformanceBean. It
 * marks a value as selected when that value crosses a caution threshold.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quasavex.previewtools.R;
import quasavex.previewtools.StreamConfig2;

public class StreamPerformanceUtil {
    /**
     * Upper clamp applied with Math.min to the numeric cells, so a frame rate of 12000 is shown as
     * 9999 fps.
     */
    private static final int NUMBER_MAX_IN_PANEL = 9999;

    private Context context;
    private StreamConfig2 streamConfig;

    private RecyclerView streamPerformanceRV;
    private DrawableTextView wifiNameTV;
    private TextView wifiFrequencyTV;
    private TextView wifiBandTV; //实时带宽
    private TextView pcGPUInfoTV;
    private StreamPerformanceAdapter adapter;

    private View view;

    /**
     * Also passed as the span count to GridSpaceItemDecoration, so the spacing matches the column
     * count.
     */
    private static final int STREAM_PERFORMANCE_NUM =
        3; //一行展示的Item数量
    /**
     * Order defines the grid positions. A pushed string array must follow the same order. Binding
     * finds a cell's field by comparing its label text with the label at a fixed index. If two
     * resources ever resolve to the same text, the later cell shows the earlier cell's value.
     */
    private String[] PERFORMANCE_NAME;
    private String[] RESOLUTION;
    private String[] ON_OFF;

    /**
     * Read once in the constructor, so later changes to the config are not seen. It stays 0 when
     * the context was null.
     */
    private int transMode = 0;

    public StreamPerformanceUtil(Context context,
        StreamConfig2 streamConfig) {
        if (context != null) {
            // Keeps the application context rather than the one passed in, so this object does not
            // hold the caller. Labels are still read through the passed context.
            this.context = context.getApplicationContext();
            this.streamConfig = streamConfig;
            PERFORMANCE_NAME = new String[]{
                context.getString(R.string.frame_rate),
                context.getString(R.string.game_render_time),
                context.getString(R.string.rendering_quality),
                context.getString(R.string.total_latency),
                context.getString(R.string.encoding_delay),
                context.getString(R.string.automatic_bit_rate),
                context.getString(R.string.bit_rate),
                context.getString(R.string.transmission),
                context.getString(R.string.encode_format),
                context.getString(R.string.decoding),
            };

            RESOLUTION = new String[]{
                context.getString(R.string.smooth),
                context.getString(R.string.standard_definition),
                context.getString(R.string.high_definition),
                context.getString(R.string.ultra_definition)
            };

            ON_OFF = new String[]{
                context.getString(R.string.off),
                context.getString(R.string.on)
            };

            transMode = streamConfig.getTransMode();
        }
    }

    /**
     * The layout id is used only on the first call, and later calls return the same view. The
     * constructor must have had a non-null context, because this method uses the stored context,
     * config and label arrays.
     */
    public View inflateViewFromRes(int id) {
        if (view == null) {
            // Inflated with no parent and not attached, so the caller must add the returned view
            // to a container.
            view = LayoutInflater.from(context).inflate(id, null, false);
            streamPerformanceRV =
                view.findViewById(R.id.stream_performance_info_rv);
            wifiNameTV = view.findViewById(R.id.stream_performance_info_wifiname);
            wifiFrequencyTV = view.findViewById(R.id.stream_performance_info_wifi_frequency);
            wifiBandTV = view.findViewById(R.id.stream_performance_info_wifi_band);
            pcGPUInfoTV = view.findViewById(R.id.stream_performance_info_pc_gpu);
            adapter = new StreamPerformanceAdapter();
            GridLayoutManager mLayoutManager =
                new GridLayoutManager(context, STREAM_PERFORMANCE_NUM);
            streamPerformanceRV.setLayoutManager(mLayoutManager);
            streamPerformanceRV.addItemDecoration(
                new GridSpaceItemDecoration(STREAM_PERFORMANCE_NUM, 0,
                    DeviceUtils.dip2px(context, 20.0F)));
            streamPerformanceRV.setAdapter(adapter);
            //Wifi
            if (transMode == Constants.TYPE_WIFI || transMode == Constants.TYPE_WIFI_DONGLE) {
                // Needs a non-null SSID from the config, because trim is called on it.
                wifiNameTV.setText(streamConfig.getSsid().trim());

                int frequency = WifiSDKUtil.getInstance().getWifiAdapter(context.getApplicationContext()).getFrequency();
                // Shown to one decimal, so 5180 becomes 5.2 and 2412 becomes 2.4.
                wifiFrequencyTV.setText(context.getString(R.string._GHz, frequency / 1000f));

            } else if (transMode == Constants.TYPE_USB_RNDIS || transMode == Constants.TYPE_USB_BULK) {
                // wired connection
                wifiNameTV.drawDrawable(null,0,0,0);
                wifiNameTV.setText(context.getString(R.string.wired));

                // On wired modes both Wi-Fi rows are hidden, and the link-speed refresh below
                // never runs.
                wifiFrequencyTV.setVisibility(View.GONE);
                wifiBandTV.setVisibility(View.GONE);
            }
        }

        // Sits outside the first-call block, so each call re-reads the current link speed.
        if (transMode == Constants.TYPE_WIFI || transMode == Constants.TYPE_WIFI_DONGLE) {
            if (wifiBandTV != null) {
                int linkSpeedMbps = WifiSDKUtil.getInstance().getWifiAdapter(context.getApplicationContext()).getLinkSpeed();
                wifiBandTV.setText(context.getString(R.string._Mbps, linkSpeedMbps));
            }
        }
        return view;
    }

    /**
     * Data pushed before inflation is dropped, not queued.
     */
    public void setPerformanceData(String[] data) {
        if (adapter == null) {
            return;
        }

        adapter.setPerformanceData(data);
    }

    public void setPerformanceData(StreamPerformanceBean streamPerformance) {
        if (adapter == null) {
            return;
        }

        adapter.setPerformanceData(streamPerformance);
    }

    private class StreamPerformanceAdapter extends RecyclerView.Adapter<StreamPerformanceAdapter.ViewHolder> {

        private String[] performanceValue;
        /**
         * Starts as an empty bean, so cells bound before any push show zeros. Resolution 0 shows
         * the first quality label, and auto bit rate shows off.
         */
        private StreamPerformanceBean performanceBean = new StreamPerformanceBean();

        public StreamPerformanceAdapter() {
        }

        public void setPerformanceData(String[] data) {
            // Keeps the caller's array itself. notifyDataSetChanged then rebinds every cell.
            performanceValue = data;
            notifyDataSetChanged();
        }

        public void setPerformanceData(StreamPerformanceBean streamPerformance) {
            performanceBean = streamPerformance;
            // The latest push wins: values pushed as strings are shown until a bean arrives.
            performanceValue = null;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stream_performance, parent, false);//基于list_item_stream_performance的LayoutParams生成参数
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.performanceName.setText(PERFORMANCE_NAME[position]);
            // Values pushed as strings are in grid order and carry no caution mark.
            if (performanceValue != null && position < performanceValue.length) {
                holder.performanceValue.setText(performanceValue[position]);
                // Holders are recycled, so a reused one could still carry a caution mark from an
                // earlier bean-based bind.
                holder.performanceValue.setSelected(false);
                return;
            }

            // Also reached for positions past the end of a short string array. With four strings,
            // cells 4 to 9 come from the bean.
            boolean ratioCaution = false;
            //帧率 帧率超过9999，都用 9999 显示
            if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[0])) {
                holder.performanceValue.setText(context.getString(R.string._fps, Math.min(performanceBean.getFrameRate(), NUMBER_MAX_IN_PANEL)));
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[1])) {
                //游戏渲染耗时
                holder.performanceValue.setText(context.getString(R.string._ms, Math.min((int) Math.ceil(performanceBean.getGameRenderDelay()), NUMBER_MAX_IN_PANEL)));
                // For example, 13.0 ms is flagged, while 12.9 ms is shown as 13 ms but not
                // flagged.
                ratioCaution = performanceBean.getGameRenderDelay() >= 13;
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[2])) {
                // 渲染分辨率
                if (performanceBean.getResolution() < 1) {
                    // For example, 0 or -1 maps to the first label, 2 to the second, and 7 to the
                    // last.
                    holder.performanceValue.setText(RESOLUTION[0]);
                } else if (performanceBean.getResolution() <= RESOLUTION.length) {
                    holder.performanceValue.setText(RESOLUTION[performanceBean.getResolution() - 1]);
                } else {
                    holder.performanceValue.setText(RESOLUTION[RESOLUTION.length - 1]);
                }
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[3])) {
                //总延迟
                holder.performanceValue.setText(context.getString(R.string._ms, Math.min(performanceBean.getTotalDelay(), NUMBER_MAX_IN_PANEL)));
                // Only plain Wi-Fi and the two USB modes can raise a caution here. A Wi-Fi dongle
                // leaves it false. The upper bound of 1000 means a reading of 1500 ms is shown but
                // not marked.
                if (transMode == Constants.TYPE_WIFI) {
                    ratioCaution = performanceBean.getTotalDelay() >= 60 && performanceBean.getTotalDelay() <= 1000;
                } else if (transMode == Constants.TYPE_USB_RNDIS || transMode == Constants.TYPE_USB_BULK) {
                    ratioCaution = performanceBean.getTotalDelay() >= 40 && performanceBean.getTotalDelay() <= 1000;
                }
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[4])) {
                //编码耗时
                holder.performanceValue.setText(context.getString(R.string._ms, Math.min(performanceBean.getEncodingDelay(), NUMBER_MAX_IN_PANEL)));
                ratioCaution = performanceBean.getEncodingDelay() >= 20;
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[5])) {
                //自动码率
                holder.performanceValue.setText(performanceBean.isAutoCodeRate() ? ON_OFF[1] : ON_OFF[0]);
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[6])) {
                //目标码率
                holder.performanceValue.setText(context.getString(R.string._Mbps, performanceBean.getCodeRate()));
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[7])) {
                //传输耗时
                holder.performanceValue.setText(context.getString(R.string._ms, Math.min(performanceBean.getTransmitDelay(), NUMBER_MAX_IN_PANEL)));
                if (transMode == Constants.TYPE_WIFI) {
                    // For example, 10 ms is flagged over USB (at least 8) but not over Wi-Fi (at
                    // least 20).
                    ratioCaution = performanceBean.getTransmitDelay() >= 20 && performanceBean.getTransmitDelay() <= 1000;
                } else if (transMode == Constants.TYPE_USB_RNDIS || transMode == Constants.TYPE_USB_BULK) {
                    ratioCaution = performanceBean.getTransmitDelay() >= 8 && performanceBean.getTransmitDelay() <= 1000;
                }
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[8])) {
                //编码格式
                holder.performanceValue.setText(performanceBean.getEncodingFormat());
            } else if (PERFORMANCE_NAME[position].equals(PERFORMANCE_NAME[9])) {
                //解码时延
                holder.performanceValue.setText(context.getString(R.string._ms, Math.min(performanceBean.getDecodingDelay(), NUMBER_MAX_IN_PANEL)));
                ratioCaution = performanceBean.getDecodingDelay() >= 10;
                // The GPU text outside the grid changes only when this cell binds from a bean. The
                // string-array path never touches it.
                pcGPUInfoTV.setText(performanceBean.getPcGPUInfo());
            }
            // Cells without a threshold set this to false, which clears any mark left on a
            // recycled holder.
            holder.performanceValue.setSelected(ratioCaution);
        }

        @Override
        public int getItemCount() {
            // The grid always has as many cells as there are labels. Extra entries in a longer
            // pushed array are ignored.
            return PERFORMANCE_NAME.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView performanceName;
            TextView performanceValue;

            public ViewHolder(View itemView) {
                super(itemView);
                performanceName = itemView.findViewById(R.id.stream_performance_name);
                performanceValue = itemView.findViewById(R.id.stream_performance_value);
            }
        }

    }

}

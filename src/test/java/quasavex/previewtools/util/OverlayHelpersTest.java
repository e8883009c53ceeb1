package quasavex.previewtools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.connectivity.wifi.WifiAdapterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nativestub.NativeStandIn;
import quasavex.previewtools.R;
import quasavex.previewtools.StreamConfig2;

@RunWith(RobolectricTestRunner.class)
public class OverlayHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void latencyBucketsCountValidSamplesOnly() {
        AverageLatencyUtil latency = new AverageLatencyUtil();
        latency.buildAverageData();
        assertEquals("N/A", latency.getPercentageTotal());

        latency = new AverageLatencyUtil();
        latency.addStatistics(bean(35, 12.5f, 5, 10, 4));
        latency.addStatistics(bean(150, 8, 5, 10, 4));
        latency.addStatistics(bean(35, 8, 5, 10, 0)); // no decoding time: dropped
        latency.buildAverageData();
        assertEquals(2, latency.getTotalCount());
        // Eleven dash-joined buckets give percentages of the 2 valid samples: total 35 lands in
        // the fourth bucket and 150 in the last.
        assertEquals("0-0-0-50-0-0-0-0-0-0-50", latency.getPercentageTotal());
        // Render times 8 and 12.5 fill the first two buckets, one each.
        assertEquals("50-50-0-0-0-0-0-0-0-0-0", latency.getPercentageRender());
    }

    @Test
    public void panelShowsWifiOrWiredAndMarksCautionValues() {
        // The shadowed Wi-Fi reports PC-Link at 5180 MHz with an 866 Mbps link.
        WifiAdapterTest.headsetOnWifi(app, "PC-Link", 5180, 866, -50);
        StreamConfig2 wifi = new StreamConfig2();
        wifi.setTransMode(1);
        // The padded SSID must still show trimmed.
        wifi.setSsid(" PC-Link ");
        StreamPerformanceUtil panel = new StreamPerformanceUtil(app, wifi);
        View view = panel.inflateViewFromRes(R.layout.dialog_stream_performance_info);
        StreamPerformanceBean slow = bean(70, 14, 25, 10, 4);
        // A frame rate of 12000 is expected to show capped at 9999 fps.
        slow.setFrameRate(12000);
        panel.setPerformanceData(slow);
        // Without measure and layout the views have no positions, and the grid has no view holders
        // for value() to read.
        layout(view);
        assertEquals("PC-Link", text(view, R.id.stream_performance_info_wifiname));
        // 5180 MHz shows in GHz with one decimal.
        assertEquals("5.2 GHz", text(view, R.id.stream_performance_info_wifi_frequency));
        assertEquals(app.getString(R.string._Mbps, 866), text(view, R.id.stream_performance_info_wifi_band));
        View name = view.findViewById(R.id.stream_performance_info_wifiname);
        View frequency = view.findViewById(R.id.stream_performance_info_wifi_frequency);
        assertTrue("frequency after the name", frequency.getLeft() >= name.getRight());
        assertTrue("band after the frequency", view.findViewById(R.id.stream_performance_info_wifi_band).getLeft() >= frequency.getRight());
        assertTrue("the GPU line has width on the first frame",
                view.findViewById(R.id.stream_performance_info_pc_gpu).getWidth() > 0);
        RecyclerView grid = view.findViewById(R.id.stream_performance_info_rv);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(app.getString(R.string._fps, 9999), value(grid, 0).getText().toString());
        // Selected marks a caution value: render 14 ms and the Wi-Fi total 70 ms are flagged,
        // transmit 10 ms is not.
        assertTrue("render 14 ms", value(grid, 1).isSelected());
        assertTrue("total 70 ms on Wi-Fi", value(grid, 3).isSelected());
        assertFalse("transmit 10 ms", value(grid, 7).isSelected());
        // The string form fills the ten cells in order, and the 80 ms total given this way is not
        // flagged.
        panel.setPerformanceData("72 fps,9 ms,HD,80 ms,6 ms,on,100 Mbps,12 ms,H.264,4 ms".split(","));
        layout(view);
        assertEquals("values pushed as strings", "72 fps", value(grid, 0).getText().toString());
        assertEquals("80 ms", value(grid, 3).getText().toString());
        assertFalse(value(grid, 3).isSelected());

        StreamConfig2 wired = new StreamConfig2();
        // Transfer mode 2 shows the wired label in the name slot and hides the frequency.
        wired.setTransMode(2);
        View wiredView = new StreamPerformanceUtil(app, wired).inflateViewFromRes(R.layout.dialog_stream_performance_info);
        assertEquals(app.getString(R.string.wired), text(wiredView, R.id.stream_performance_info_wifiname));
        assertEquals(View.GONE, wiredView.findViewById(R.id.stream_performance_info_wifi_frequency).getVisibility());
    }

    @Test
    public void textureHelpersFillTheirOwnBuffers() {
        List<String> sent = new ArrayList<>();
        // Records type:size:position of each upload instead of passing it on.
        MutilTextureUtil textures = new MutilTextureUtil() {
            @Override
            public void updateExternalTextureData(ByteBuffer data, int size, int textureDataType) {
                sent.add(textureDataType + ":" + size + ":" + data.position());
            }
        };
        textures.drawLoadingImage(); // nothing drawn yet: nothing sent
        textures.initTextBitmap(app, 64, 32);
        textures.drawSingleLineText("72 fps");
        textures.drawTCPStreamInfo(30, 72, 60);
        textures.drawUDPStreamInfo(new long[]{5, 1000}, 72, 60);
        textures.initBigTextBitmap(app, 128, 128); // the first size stays
        textures.drawBigText("N/A");
        View loading = textures.createLoadingView(app, R.layout.loading_image_view, R.mipmap.stream_loading_1);
        textures.loadingViewToBitmap(loading, 16, 16);
        textures.drawLoadingImage();
        textures.performanceViewToBitmap(new View(app), 8, 8);
        textures.drawPerformanceImage();
        // A 64 by 32 bitmap at 4 bytes per pixel is 8192, sent for the single line, TCP, UDP and
        // big text; the 16 by 16 loading image is 1024 with type 0 and the 8 by 8 panel is 256;
        // each buffer arrives at position 0.
        assertEquals(List.of("1:8192:0", "1:8192:0", "1:8192:0", "1:8192:0", "0:1024:0", "1:256:0"), sent);
        textures.loadingViewToBitmap(loading, 2160, 2160);
        assertTrue("a tenth of the texture", loading.findViewById(R.id.loading_view).getWidth() >= 216);

        textures.release();
        // After release nothing is uploaded, so the count stays at 6.
        textures.drawLoadingImage();
        assertEquals(6, sent.size());
    }

    @Test
    public void aRestartedPerformanceTaskDrawsTheWiredPanelAndStopsWithTheOthers() throws Exception {
        StreamTimerTask timer = new StreamTimerTask(app, null);
        StreamConfig2 wired = new StreamConfig2();
        wired.setTransMode(2);
        wired.setDisplayMode(3);
        wired.setEnablePerfStats(true);
        timer.setStreamConfig(wired);
        timer.setImageAvailable(true);
        String panels = NativeStandIn.last("texture1"); // "<count> frames ..." of the performance texture
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the one second start delay
        // Started twice so that the second call restarts the task; stopAllTasks must stop that one
        // too.
        timer.doTimerTask(StreamTimerTask.TASK_TYPE.TASK_SHOW_PERFORMANCE_TEXTURE, false);
        timer.doTimerTask(StreamTimerTask.TASK_TYPE.TASK_SHOW_PERFORMANCE_TEXTURE, false);
        Thread.sleep(500);
        timer.stopAllTasks();
        Thread.sleep(100);
        // Each tick adds one sample to the latency util, so its count counts ticks.
        int ticks = timer.getAverageLatencyUtil().getTotalCount();
        assertTrue("the running task ticked", ticks >= 1);
        assertTrue("the panel reached the renderer", !java.util.Objects.equals(panels, NativeStandIn.last("texture1")));
        // More than a further second passes; an unchanged count shows that no task outlived the
        // stop.
        Thread.sleep(1300);
        assertEquals("no tick after the stop", ticks, timer.getAverageLatencyUtil().getTotalCount());
    }

    /**
     * Arguments come in the order total, render, encode, transmit, decode, each set on a fresh
     * bean.
     */
    private static StreamPerformanceBean bean(int total, float render, int encode, int transmit, int decode) {
        StreamPerformanceBean bean = new StreamPerformanceBean();
        bean.setTotalDelay(total);
        bean.setGameRenderDelay(render);
        bean.setEncodingDelay(encode);
        bean.setTransmitDelay(transmit);
        bean.setDecodingDelay(decode);
        return bean;
    }

    private static void layout(View view) {
        // Exact 2160 specs fix widths and positions for the assertions.
        view.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2160, 2160);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Before a layout pass the holder is null and this throws.
     */
    private static TextView value(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.stream_performance_value);
    }
}

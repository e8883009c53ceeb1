/*
 * Builds per-stage latency histograms over valid frame samples and formats them as percentage
 * strings. Each addStatistics call filters a sample through checkValid. A sample that passes
 * increments totalCount, drops one count into an 11-bucket array for each of five stages, and
 * copies that sample's stream settings. buildAverageData, called after the samples are in, divides
 * each bucket by totalCount and writes the dash-separated strings that the getters return.
 */
package quasavex.previewtools.util;

/**
 * util to calculate latency percentage
 */
public class AverageLatencyUtil {
    /**
     * Ten buckets of 10 units each (0-9 up to 90-99), plus a last bucket for values of 100 and
     * above or below -9.
     */
    private static final int SEGMENT_COUNT = 11;
    private int totalCount;
    private String percentageTotal = "";
    private String percentageRender = "";
    private String percentageEncode = "";
    private String percentageTransmit = "";
    private String percentageDecode = "";
    /**
     * Sample counts per bucket for each stage. For every array, the counts add up to totalCount.
     */
    private int[] totalDelays = new int[SEGMENT_COUNT];
    private int[] renderDelays = new int[SEGMENT_COUNT];
    private int[] encodeDelays = new int[SEGMENT_COUNT];
    private int[] transmitDelays = new int[SEGMENT_COUNT];
    private int[] decodeDelays = new int[SEGMENT_COUNT];


    /**
     * Holds the settings of the most recent valid sample, not an average of them.
     */
    private StreamPerformanceBean streamPerformanceBean = new StreamPerformanceBean();

    public void addStatistics(StreamPerformanceBean streamPerformanceBean) {
        if (!checkValid(streamPerformanceBean)) {
            return;
        }
        // Only samples passing checkValid are counted, and this count is the denominator for all
        // five histograms.
        totalCount += 1;
        this.streamPerformanceBean.setAutoCodeRate(streamPerformanceBean.isAutoCodeRate());
        this.streamPerformanceBean.setResolution(streamPerformanceBean.getResolution());
        this.streamPerformanceBean.setEncodingFormat(streamPerformanceBean.getEncodingFormat());

        add(totalDelays, streamPerformanceBean.getTotalDelay());
        // The render delay is cast to int, so any fraction is truncated before bucketing.
        add(renderDelays, (int) streamPerformanceBean.getGameRenderDelay());
        add(encodeDelays, streamPerformanceBean.getEncodingDelay());
        add(transmitDelays, streamPerformanceBean.getTransmitDelay());
        add(decodeDelays, streamPerformanceBean.getDecodingDelay());
    }

    private void add(int[] delays, int delay) {
        // Integer division truncates toward zero. For example, 37 gives index 3, 99 gives 9, 100
        // gives 10 (the last bucket), -5 gives 0, and -15 gives -1, which also goes to the last
        // bucket.
        int index = delay / 10;
        if (index < 0 || index >= SEGMENT_COUNT - 1) {
            delays[delays.length - 1] += 1;
        } else {
            delays[index] += 1;
        }
    }

    public void buildAverageData() {
        // With no valid samples, every string becomes N/A.
        if (totalCount == 0) {
            percentageDecode = "N/A";
            percentageRender = "N/A";
            percentageTotal = "N/A";
            percentageEncode = "N/A";
            percentageTransmit = "N/A";
        } else {
            // Each string is appended to from its current value, so a second call extends it with
            // another eleven-number sequence.
            for (int i = 0; i < SEGMENT_COUNT; i++) {
                // Percentages are truncated, not rounded. For example, 7 of 20 samples gives 35,
                // but three buckets each holding 1 of 3 give 33+33+33, which sums to 99.
                int temp = (int) (((float) totalDelays[i] / (float) totalCount) * 100);
                percentageTotal += temp;

                temp = (int) (((float) renderDelays[i] / (float) totalCount) * 100);
                percentageRender += temp;

                temp = (int) (((float) encodeDelays[i] / (float) totalCount) * 100);
                percentageEncode += temp;

                temp = (int) (((float) transmitDelays[i] / (float) totalCount) * 100);
                percentageTransmit += temp;

                temp = (int) (((float) decodeDelays[i] / (float) totalCount) * 100);
                percentageDecode += temp;

                // Dashes go between buckets but not after the last one, giving eleven numbers such
                // as "0-35-40-...-0".
                if (i != SEGMENT_COUNT - 1) {
                    percentageDecode += "-";
                    percentageRender += "-";
                    percentageTotal += "-";
                    percentageEncode += "-";
                    percentageTransmit += "-";
                }
            }
        }
    }

    public String getPercentageTotal() {
        return percentageTotal;
    }

    public void setPercentageTotal(String percentageTotal) {
        this.percentageTotal = percentageTotal;
    }

    public String getPercentageRender() {
        return percentageRender;
    }

    public void setPercentageRender(String percentageRender) {
        this.percentageRender = percentageRender;
    }

    public String getPercentageEncode() {
        return percentageEncode;
    }

    public void setPercentageEncode(String percentageEncode) {
        this.percentageEncode = percentageEncode;
    }

    public String getPercentageTransmit() {
        return percentageTransmit;
    }

    public void setPercentageTransmit(String percentageTransmit) {
        this.percentageTransmit = percentageTransmit;
    }

    public String getPercentageDecode() {
        return percentageDecode;
    }

    public void setPercentageDecode(String percentageDecode) {
        this.percentageDecode = percentageDecode;
    }

    public StreamPerformanceBean getStreamPerformanceBean() {
        return streamPerformanceBean;
    }

    public void setStreamPerformanceBean(StreamPerformanceBean streamPerformanceBean) {
        this.streamPerformanceBean = streamPerformanceBean;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Changes the denominator used by buildAverageData without touching the bucket counts.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Rejects a null bean and any sample with decode below 1, encode or transmit exactly 0, or
     * total below 10. For example, total 9 is rejected, and a negative encode delay passes.
     */
    private boolean checkValid(StreamPerformanceBean bean) {
        if (bean == null) {
            return false;
        }

        if (bean.getDecodingDelay() < 1) {
            return false;
        }

        if (bean.getEncodingDelay() == 0) {
            return false;
        }

        if (bean.getTransmitDelay() == 0) {
            return false;
        }

        if (bean.getTotalDelay() < 10) {
            return false;
        }

        return true;
    }
}

/*
 * Holds one snapshot of stream performance figures, which the adapter in StreamPerformanceUtil
 * reads field by field each time it binds a grid cell. It is a plain mutable holder with no
 * checks, so a new instance reads as zero, false or null until its setters are called.
 */
package quasavex.previewtools.util;

public class StreamPerformanceBean {
    private int frameRate;
    /**
     * The panel flags this value only inside a band that depends on the transport: 60 to 1000 over
     * plain Wi-Fi and 40 to 1000 over USB. For example, 1200 is shown as 1200 ms but not flagged.
     */
    private int totalDelay;
    /**
     * Shown with the Mbps format and, unlike the delays, not clamped to the panel maximum.
     */
    private int codeRate;
    /**
     * Passed straight to setText by the panel, with no default if never set.
     */
    private String encodingFormat;
    /**
     * Kept as a float so the panel can round it up for display and still test the raw value. For
     * example, 12.2 is shown as 13 ms but is not flagged, because the caution check is raw >= 13.
     */
    private float gameRenderDelay;
    private int encodingDelay;
    private int transmitDelay;
    private int decodingDelay;
    /**
     * The panel reads this as a 1-based index into its four quality labels. A value of 3 picks the
     * third label, anything below 1 picks the first, and anything above 4 picks the last.
     */
    private int resolution;
    private boolean autoCodeRate;
    private String wifiInfo;
    private String pcGPUInfo;
    private int bandWidth;

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getTotalDelay() {
        return totalDelay;
    }

    public void setTotalDelay(int totalDelay) {
        this.totalDelay = totalDelay;
    }

    public int getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public String getEncodingFormat() {
        return encodingFormat;
    }

    public void setEncodingFormat(String encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    public float getGameRenderDelay() {
        return gameRenderDelay;
    }

    public void setGameRenderDelay(float gameRenderDelay) {
        this.gameRenderDelay = gameRenderDelay;
    }

    public int getEncodingDelay() {
        return encodingDelay;
    }

    public void setEncodingDelay(int encodingDelay) {
        this.encodingDelay = encodingDelay;
    }

    public int getTransmitDelay() {
        return transmitDelay;
    }

    public void setTransmitDelay(int transmitDelay) {
        this.transmitDelay = transmitDelay;
    }

    public int getDecodingDelay() {
        return decodingDelay;
    }

    public void setDecodingDelay(int decodingDelay) {
        this.decodingDelay = decodingDelay;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public boolean isAutoCodeRate() {
        return autoCodeRate;
    }

    public void setAutoCodeRate(boolean autoCodeRate) {
        this.autoCodeRate = autoCodeRate;
    }

    public String getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(String wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public String getPcGPUInfo() {
        return pcGPUInfo;
    }

    public void setPcGPUInfo(String pcGPUInfo) {
        this.pcGPUInfo = pcGPUInfo;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. Text fields are wrapped in single quotes, so an
        // unset one prints as 'null'.
        return "StreamPerformanceBean{" +
                "frameRate=" + frameRate +
                ", totalDelay=" + totalDelay +
                ", codeRate=" + codeRate +
                ", encodingFormat='" + encodingFormat + '\'' +
                ", gameRenderDelay=" + gameRenderDelay +
                ", encodingDelay=" + encodingDelay +
                ", transmitDelay=" + transmitDelay +
                ", decodingDelay=" + decodingDelay +
                ", resolution=" + resolution +
                ", autoCodeRate=" + autoCodeRate +
                ", wifiInfo='" + wifiInfo + '\'' +
                ", pcGPUInfo='" + pcGPUInfo + '\'' +
                ", bandWidth='" + bandWidth + '\'' +
                '}';
    }
}

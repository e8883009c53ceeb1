/*
 * Carries a separate set of stream and device details in private fields reached only through
 * getters and setters; it has no link to StreamConfig. String fields start with placeholder text
 * and ints at 0, so an instance prints readable values before anything is set. toString covers
 * only part of the state.
 */
package quasavex.previewtools;

public class StreamConfig2 {
    /**
     * Text fields default to the placeholder unKnown. A setter stores whatever it is given,
     * including null, which replaces the placeholder and then prints as null in toString.
     */
    private String serverIp = "unKnown";
    private int displayMode;
    private int transMode;
    private String serialNumber = "unKnown";
    /**
     * These switches are ints rather than booleans and pass through unchanged, so any value, not
     * only 0 or 1, is stored and read back.
     */
    private int enableMic;
    private int enableASW;
    private int logLevel;
    private String gpu = "unKnown";
    private int frameRate;
    /**
     * Device description fields default to --; memory shows up in toString under the label ram.
     */
    private String cpu = "--";
    private String os = "--";
    private String memory = "--";
    private String version = "--";
    private String enter_type = "--";
    private int firstStream;

    /**
     * ssid and edgeCompressionConfig have no initialiser and stay null until set. Neither they nor
     * autoBitrate, firstStream, logLevel or enter_type appear in toString output.
     */
    private String ssid;
    private int autoBitrate;
    private boolean enablePerfStats;
    private EdgeCompressionConfig edgeCompressionConfig;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getTransMode() {
        return transMode;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getEnableMic() {
        return enableMic;
    }

    public void setEnableMic(int enableMic) {
        this.enableMic = enableMic;
    }

    public int getEnableASW() {
        return enableASW;
    }

    public void setEnableASW(int enableASW) {
        this.enableASW = enableASW;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getGpu() {
        return gpu;
    }

    public void setGpu(String gpu) {
        this.gpu = gpu;
    }

    public boolean getEnablePerfStats() {
        return enablePerfStats;
    }

    public void setEnablePerfStats(boolean enablePerfStats) {
        this.enablePerfStats = enablePerfStats;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnter_type() {
        return enter_type;
    }


    public void setEnter_type(String enter_type) {
        this.enter_type = enter_type;
    }


    public int getFirstStream() {
        return firstStream;
    }


    public void setFirstStream(int firstStream) {
        this.firstStream = firstStream;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getAutoBitrate() {
        return autoBitrate;
    }

    public void setAutoBitrate(int autoBitrate) {
        this.autoBitrate = autoBitrate;
    }

    public EdgeCompressionConfig getEdgeCompressionConfig() {
        return edgeCompressionConfig;
    }

    public void setEdgeCompressionConfig(EdgeCompressionConfig edgeCompressionConfig) {
        this.edgeCompressionConfig = edgeCompressionConfig;
    }

    /**
     * Prints transMode under the label transModeType and quotes frameRate like a string, so a rate
     * of 72 shows as frameRate ='72'. The prefix is StreamConfig, the same text
     * StreamConfig.toString uses.
     */
    @Override
    public String toString() {
        return "StreamConfig{" +
                "serverIp='" + serverIp + '\'' +
                ", displayMode=" + displayMode +
                ", transModeType=" + transMode +
                ", serialNumber='" + serialNumber + '\'' +
                ", enableASW=" + enableASW +
                ", enablePerfStats=" + enablePerfStats +
                ", enableMic=" + enableMic +
                ", gpu ='" + gpu + '\'' +
                ", frameRate ='" + frameRate + '\'' +
                ", cpu ='" + cpu + '\'' +
                ", ram ='" + memory + '\'' +
                ", version ='" + version + '\'' +
                ", os ='" + os + '\'' +
                '}';
    }
}

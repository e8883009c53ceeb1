/*
 * Holds one set of stream settings as public fields, each paired with a getter and setter that
 * read or write that same field, so direct access and accessor calls see the same state. No value
 * is checked or linked to another. Defaults come only from the field initialisers at construction,
 * and toString renders every instance field for logging.
 */
package quasavex.previewtools;

public class StreamConfig {

    /**
     * Key name shared through the class rather than an instance; nothing in this class reads it,
     * and since it is not final, an assignment changes it for every reader.
     */
    public static String STREAMING_ENDTIME_KEY = "streaming_end_time";

    /**
     * Starts as null; toString then prints serialNumber='null' without failing, because string
     * concatenation renders a null reference as the text null.
     */
    public String serialNumber;
    /**
     * Has no initialiser, so it starts at the int default 0.
     */
    public int transModeType;
    /**
     * Source size defaults to 1280 by 1280; the setters accept any int, including zero or negative
     * values.
     */
    public int srcEyeWidth = 1280;
    public int srcEyeHeight = 1280;
    /**
     * With the defaults, destination size 1664 equals source size 1280 plus cutX or cutY 384 on
     * each axis. Nothing recomputes the destination when source or cut values change, so callers
     * must keep them consistent.
     */
    public int cutTag = 1;
    public int cutX = 384;
    public int cutY = 384;
    public int destEyeWidth = 1664;
    public int destEyeHeight = 1664;
    public boolean h265 = true;

    public String serverIp = "";
    /**
     * No initialiser, so this is null until set, while serverIp above starts as an empty string;
     * readers must handle both.
     */
    public String saveStatisticsPath;
    /**
     * Bit rate and every port field default to 0 and are stored exactly as set, with no check
     * against the 0 to 65535 port range.
     */
    public int bitRate = 0;
    public int videoPort0 = 0;
    public int videoPort1 = 0;
    public int audioPort = 0;
    public int posePort = 0;
    public int eventPort = 0;
    public int micEchoPort = 0;
    public int controllerPort0 = 0;
    public int controllerPort1 = 0;
    /**
     * Stored as a char, so the default is the character '1' (code 49), not the number 1; comparing
     * it with the int 1 gives false. StreamConfig2 keeps its display mode as an int instead.
     */
    public char displayMode = '1';
    public int deviceModel = 3;
    public int frameBigPicture = 1;
    public boolean enableStats = false;

    public int getSrcEyeWidth() {
        return srcEyeWidth;
    }

    public void setSrcEyeWidth(int srcEyeWidth) {
        this.srcEyeWidth = srcEyeWidth;
    }

    public int getSrcEyeHeight() {
        return srcEyeHeight;
    }

    public void setSrcEyeHeight(int srcEyeHeight) {
        this.srcEyeHeight = srcEyeHeight;
    }

    public int getCutTag() {
        return cutTag;
    }

    public void setCutTag(int cutTag) {
        this.cutTag = cutTag;
    }

    public int getCutX() {
        return cutX;
    }

    public void setCutX(int cutX) {
        this.cutX = cutX;
    }

    public int getCutY() {
        return cutY;
    }

    public void setCutY(int cutY) {
        this.cutY = cutY;
    }

    public int getDestEyeWidth() {
        return destEyeWidth;
    }

    public void setDestEyeWidth(int destEyeWidth) {
        this.destEyeWidth = destEyeWidth;
    }

    public int getDestEyeHeight() {
        return destEyeHeight;
    }

    public void setDestEyeHeight(int destEyeHeight) {
        this.destEyeHeight = destEyeHeight;
    }

    public boolean isH265() {
        return h265;
    }

    public void setH265(boolean h265) {
        this.h265 = h265;
    }

    public boolean isEnableStats() {
        return enableStats;
    }

    public void setEnableStats(boolean enableStats) {
        this.enableStats = enableStats;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getSaveStatisticsPath() {
        return saveStatisticsPath;
    }

    public void setSaveStatisticsPath(String saveStatisticsPath) {
        this.saveStatisticsPath = saveStatisticsPath;
    }


    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getVideoPort0() {
        return videoPort0;
    }

    public void setVideoPort0(int videoPort0) {
        this.videoPort0 = videoPort0;
    }

    public int getVideoPort1() {
        return videoPort1;
    }

    public void setVideoPort1(int videoPort1) {
        this.videoPort1 = videoPort1;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public int getPosePort() {
        return posePort;
    }

    public void setPosePort(int posePort) {
        this.posePort = posePort;
    }

    public int getEventPort() {
        return eventPort;
    }

    public void setEventPort(int eventPort) {
        this.eventPort = eventPort;
    }

    public int getMicEchoPort() {
        return micEchoPort;
    }

    public void setMicEchoPort(int micEchoPort) {
        this.micEchoPort = micEchoPort;
    }

    public int getControllerPort0() {
        return controllerPort0;
    }

    public void setControllerPort0(int controllerPort0) {
        this.controllerPort0 = controllerPort0;
    }

    public int getControllerPort1() {
        return controllerPort1;
    }

    public void setControllerPort1(int controllerPort1) {
        this.controllerPort1 = controllerPort1;
    }

    public char getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(char displayMode) {
        this.displayMode = displayMode;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getTransModeType() {
        return transModeType;
    }

    public void setTransModeType(int transModeType) {
        this.transModeType = transModeType;
    }

    public int getFrameBigPicture() {
        return frameBigPicture;
    }

    public void setFrameBigPicture(int frameBigPicture) {
        this.frameBigPicture = frameBigPicture;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Lists every instance field except the static key, wraps string fields in single quotes and
     * prints displayMode as its character, e.g. displayMode=1 for the default.
     */
    @Override
    public String toString() {
        return "StreamConfig{" +
                "srcEyeWidth=" + srcEyeWidth +
                ", srcEyeHeight=" + srcEyeHeight +
                ", cutTag=" + cutTag +
                ", cutX=" + cutX +
                ", cutY=" + cutY +
                ", destEyeWidth=" + destEyeWidth +
                ", destEyeHeight=" + destEyeHeight +
                ", h265=" + h265 +
                ", enableStats=" + enableStats +
                ", serverIp='" + serverIp + '\'' +
                ", saveStatisticsPath='" + saveStatisticsPath + '\'' +
                ", bitRate=" + bitRate +
                ", videoPort0=" + videoPort0 +
                ", videoPort1=" + videoPort1 +
                ", audioPort=" + audioPort +
                ", posePort=" + posePort +
                ", eventPort=" + eventPort +
                ", micEchoPort=" + micEchoPort +
                ", controllerPort0=" + controllerPort0 +
                ", controllerPort1=" + controllerPort1 +
                ", displayMode=" + displayMode +
                ", deviceModel=" + deviceModel +
                ", transModeType=" + transModeType +
                ", frameBigPicture=" + frameBigPicture +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }
}

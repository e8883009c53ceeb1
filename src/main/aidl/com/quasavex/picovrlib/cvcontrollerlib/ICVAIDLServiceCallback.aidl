package com.quasavex.picovrlib.cvcontrollerlib;

interface ICVAIDLServiceCallback {
    void feedbackMainControllerSerialNumChanged(int serialNum);
    void feedbackHandNessSerialNumChanged(int handness);
    void feedbackControllerStatus(int status);
    void feedbackControllerUnbind(int index);
    void feedbackControllerControllerSn(int index, String sn);
    void feedbackControllerDeviceBleMac(int index, String mac);
    void feedbackControllerCombinedKeyUnbind(int index);
    void feedbackControllerDeviceVersion(int index, String version);
    void feedbackControllerUniqueIdentifier(String id);
    void feedbackDeviceChannel(int channelId, int channelState);
    void feedbackControllerDeviceVersionSN(int index, String versionSn);
    void feedbackOTAComplete(int result);
    void feedbackControllerOTAProgress(int index, int type, int progress);
    void feedbackStationOTAErroCode(int code);
    void feedbackStationOTAProgress(int progress);
    void feedbackControllerNDIVersion(int index, String version);
    void feedbackConnectStatus(int serialNum, int connectState);
    void feedbackControllerBusyStatus(int status);
    void feedbackDeviceInfo(String name, String value, int type);
    void feedbackControllerOTAStatusCode(int index, int code);
    void feedbackControllerOTAErroCode(int index, int type, int code);
    void feedbackControllerBlePacketLossRate(int index, float rate);
    void feedbackControllerThreadStarted();
}

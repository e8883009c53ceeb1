package quasavex.previewtools;

import quasavex.previewtools.IStreamCallback;
import quasavex.previewtools.ITerminate;

interface IStreamService {
    void initStreamService(IStreamCallback callback);
    int initBulk();
    int startStream(String config);
    int stopStream(String reason);
    void sendData(in byte[] data);
    void registerTerminate(ITerminate terminate);
    void sendCmd(int code, String param);
    void forceDebuggable(boolean debuggable);
    int updateAuthorizeState(int state);
}

package quasavex.previewtools;

interface IStreamCallback {
    void NotifyStreamState(int state);
    void receiveData(in byte[] data);
}

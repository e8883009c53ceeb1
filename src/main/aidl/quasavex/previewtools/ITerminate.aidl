package quasavex.previewtools;

interface ITerminate {
    void onTerminate();
}

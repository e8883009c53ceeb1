/*
 * Wraps a SurfaceTexture bound to a GL texture id, together with the Surface that producers draw
 * into. Each new frame is reported to native code along with the handle given by the caller.
 * SurfaceTexture timestamps are in nanoseconds and are divided by 1000 to give microseconds.
 */
package quasavex.previewtools;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class PvrSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture surfacetexture;
    private Surface surface;
    private int nativeHandle = 0;

    public PvrSurfaceTexture(int texture_id, int nativeHandle) {
        surfacetexture = new SurfaceTexture(texture_id);
        surfacetexture.setOnFrameAvailableListener(this);
        this.nativeHandle = nativeHandle;
        surface = new Surface(surfacetexture);
    }
    public Surface getSurface() {
        return surface;
    }
    /**
     * Must run on the thread holding the GL context that owns the texture. Example: a timestamp of
     * 1,500,000,000 ns is returned as 1,500,000.
     */
    public long updateTexImageAndGetTs() {
        surfacetexture.updateTexImage();
        return (surfacetexture.getTimestamp() / 1000);
    }
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        onFrameAvailableNative(nativeHandle, surfaceTexture.getTimestamp() / 1000);
    }
    public void releaseSurface() {
        if (surfacetexture != null) {
            Log.d("PvrSurfaceTexture","releaseSurface  nativeHandle = " + nativeHandle);
            surface.release();
            surfacetexture.release();
        }
    }
    private native void onFrameAvailableNative(int nativeHandle, long frameTimestamps);
}

/*
 * Plain holder for one display mode's render size, encode size and edge cut; callers fill it
 * through the setters, and the shown getters read back only the encode width and height.
 */
package quasavex.previewtools;

/**
 * Render and encode sizes of a display mode, and the cut of the picture's edges.
 */
public class EdgeCompressionConfig {
    private int renderWidth;
    private int renderHeight;
    private int encodeWidth;
    private int encodeHeight;
    /**
     * cutX and cutY are stored exactly as given; no setter checks range or sign, so a negative or
     * oversized value is kept unchanged.
     */
    private int cutX;
    private int cutY;

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    public int getEncodeWidth() {
        return encodeWidth;
    }

    public void setEncodeWidth(int encodeWidth) {
        this.encodeWidth = encodeWidth;
    }

    public int getEncodeHeight() {
        return encodeHeight;
    }

    public void setEncodeHeight(int encodeHeight) {
        this.encodeHeight = encodeHeight;
    }

    public void setCutX(int cutX) {
        this.cutX = cutX;
    }

    public void setCutY(int cutY) {
        this.cutY = cutY;
    }
}

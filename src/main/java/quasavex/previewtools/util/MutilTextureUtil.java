/*
 * Renders UI content into ARGB_8888 bitmaps and hands their raw pixels to native code through
 * updateExternalTextureData, which takes a direct byte buffer, its size in bytes and a
 * texture-type code. Three independent pipelines exist, and each has its own bitmap, canvas and
 * direct buffer: the stream-info text surface, the loading view and the performance view. An init
 * or view-to-bitmap method must run first to create a pipeline's objects. After that, the draw
 * methods clear the bitmap, repaint it, copy its pixels and pass the buffer on. Objects are
 * created lazily and kept until release() nulls them, so the first call fixes each surface's size.
 */
package quasavex.previewtools.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import quasavex.previewtools.R;

/**
 * 类描述: 多纹理处理工具
 */
public class MutilTextureUtil {
    private static final int DEFAULT_TEXT_SIZE = 12;
    private static final int DEFAULT_TEXT_COLOR = Color.RED;
    /**
     * These type codes are passed as the last argument of updateExternalTextureData. The text
     * drawing methods send TEXTURE_DATA_TYPE_PERFORMANCE_INFO as well, so the native side receives
     * stream-info text and the performance view under the same code.
     */
    private static final int TEXTURE_DATA_TYPE_LOADING = 0;
    private static final int TEXTURE_DATA_TYPE_PERFORMANCE_INFO = 1;
    /**
     * Created on the first drawUDPStreamInfo call; the "0.0000" pattern always prints exactly four
     * decimals.
     */
    private DecimalFormat floatFormat;
    // LoadingUI
    private Bitmap loadingBitmap;
    private Canvas loadingCanvas;
    private ImageView loadingImageView;
    private View loadingParentView;
    private ByteBuffer loadingDataBuffer;

    // 流信息
    private Canvas canvas;
    /**
     * Shared by the init methods and both ViewToBitmap methods. The init methods create it only
     * when it is null, while the ViewToBitmap methods replace it with the view's drawing cache.
     */
    private Bitmap streamInfoBitmap;
    /**
     * Direct buffer of width × height × 4 bytes, one ARGB_8888 pixel per 4 bytes. It is allocated
     * once, so later size changes never resize it.
     */
    private ByteBuffer streamInfoDataBuffer;

    private Bitmap performanceBitmap;
    private Canvas performanceCanvas;
    private ByteBuffer performanceDataBuffer;

    /**
     * Shared paint for all text draws; CENTER alignment makes the x passed to drawText the
     * horizontal middle of the string.
     */
    private TextPaint textPaint;

    /**
     * Bounds of the whole bitmap, used by drawSingleLineText and drawMultipleLinesText.
     */
    private Rect textRect;

    /**
     * Left and right halves used by drawBigText. With an odd width such as 101, the split falls at
     * 50, so the right half is one pixel wider.
     */
    private Rect textRectLeft;

    private Rect textRectRight;

    /**
     * Sets up a stream-info text surface of w × h pixels. It must run before drawSingleLineText or
     * drawMultipleLinesText, which use canvas, textPaint, textRect and the buffer without null
     * checks. Text size is DEFAULT_TEXT_SIZE in dp; for example, 12 × density 2.0 gives 24 px.
     */
    public void initTextBitmap(Context context, int w, int h) {
        final float density = context.getResources().getDisplayMetrics().density;
        if (streamInfoBitmap == null) {
            streamInfoBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(streamInfoBitmap);
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // Paint settings are reapplied on every call, even when the paint already exists, so they
        // overwrite any earlier changes.
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE * density);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // This rect is only created once, so a later call with another w and h keeps the first
        // size.
        if (textRect == null) {
            textRect = new Rect(0, 0, streamInfoBitmap.getWidth(), streamInfoBitmap.getHeight());
        }
        if (streamInfoDataBuffer == null) {
            int size = streamInfoBitmap.getWidth() * streamInfoBitmap.getHeight() * 4;
            streamInfoDataBuffer = ByteBuffer.allocateDirect(size);
        }
    }

    /**
     * Works like initTextBitmap but splits the surface into the left and right halves used by
     * drawBigText. Both methods share streamInfoBitmap and canvas, so whichever runs first sets
     * the size.
     */
    public void initBigTextBitmap(Context context, int w, int h) {
        final float density = context.getResources().getDisplayMetrics().density;
        if (streamInfoBitmap == null) {
            streamInfoBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(streamInfoBitmap);
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE * density);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (textRectLeft == null) {
            textRectLeft = new Rect(0, 0, streamInfoBitmap.getWidth() / 2,
                    streamInfoBitmap.getHeight());
        }
        if (textRectRight == null) {
            textRectRight = new Rect(streamInfoBitmap.getWidth() / 2, 0,
                    streamInfoBitmap.getWidth(), streamInfoBitmap.getHeight());
        }
        if (streamInfoDataBuffer == null) {
            int size = streamInfoBitmap.getWidth() * streamInfoBitmap.getHeight() * 4;
            streamInfoDataBuffer = ByteBuffer.allocateDirect(size);
        }
    }

    /**
     * Decodes a drawable resource into the stream-info bitmap at its stored pixel size; it does
     * nothing when the bitmap already exists.
     */
    public void initImageBitmap(Context mContext, int resId) {
        if (streamInfoBitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            TypedValue typedValue = new TypedValue();
            // Opened only to read the resource's density into typedValue, then closed.
            InputStream densityStream = mContext.getResources().openRawResource(resId, typedValue);
            try {
                densityStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Setting the target density to the resource's own density, with inScaled false, keeps
            // BitmapFactory from scaling the pixels to the screen density.
            opts.inTargetDensity = typedValue.density;
            opts.inScaled = false;
            streamInfoBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, opts);
        }
        // decodeResource returns null when the resource cannot be decoded, and in that case the
        // buffer is left unallocated.
        if (streamInfoBitmap != null) {
            if (streamInfoDataBuffer == null) {
                int size = streamInfoBitmap.getWidth() * streamInfoBitmap.getHeight() * 4;
                streamInfoDataBuffer = ByteBuffer.allocateDirect(size);
            }
        }

    }

    /**
     * Inflates the layout once and reuses it, swapping only the image on later calls. Inflating
     * with a null root means the root's layout_ attributes are not applied. The layout needs a
     * view with id loading_view, or setImageResource is called on null.
     */
    public View createLoadingView(Context mContext, int layoutResId, int drawableResId) {
        if (loadingParentView == null || loadingImageView == null) {
            loadingParentView = LayoutInflater.from(mContext)
                    .inflate(layoutResId, null, false);
            loadingImageView = loadingParentView
                    .findViewById(R.id.loading_view);
        }
        loadingImageView.setImageResource(drawableResId);
        return loadingParentView;
    }

    /**
     * Inflates a fresh view from the layout on each call, measures it at its natural size with
     * UNSPECIFIED specs and points streamInfoBitmap at its drawing cache. The buffer is sized from
     * width and height, not from the measured size, and only when it is first allocated.
     */
    public void ViewToBitmap(int resLayout, Context mContext, int width, int height) {
        LayoutInflater inflate = LayoutInflater.from(mContext.getApplicationContext());
        View view = inflate.inflate(resLayout, null, false);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // measure and layout must both run before buildDrawingCache; otherwise the view has zero
        // size.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();

        streamInfoBitmap = view.getDrawingCache();
        if (streamInfoDataBuffer == null) {
            int size = width * height * 4;
            streamInfoDataBuffer = ByteBuffer.allocateDirect(size);
        }

    }

    /**
     * Same steps as ViewToBitmap, but for a view the caller already holds; mContext is not read.
     */
    public void ViewToBitmap1(View view, Context mContext, int width, int height) {

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();

        streamInfoBitmap = view.getDrawingCache();
        if (streamInfoDataBuffer == null) {
            int size = width * height * 4;
            streamInfoDataBuffer = ByteBuffer.allocateDirect(size);
        }

    }

    /**
     * Measures the view to exactly width × height and renders it into loadingBitmap, which
     * drawLoadingImage later copies out. The bitmap, canvas and buffer are made on the first call
     * only, so a later call with another size still draws into the first bitmap.
     */
    public void loadingViewToBitmap(View loadingView, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY);
        loadingView.measure(widthSpec, heightSpec);
        loadingView.layout(0, 0, loadingView.getMeasuredWidth(),
                loadingView.getMeasuredHeight());
        if (loadingBitmap == null) {
            loadingBitmap = Bitmap.createBitmap(loadingView.getMeasuredWidth(),
                    loadingView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
        if (loadingCanvas == null) {
            loadingCanvas = new Canvas(loadingBitmap);
        }
        // CLEAR mode resets every pixel to full transparency, so the view's transparent areas do
        // not keep pixels from the previous frame.
        loadingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        loadingView.draw(loadingCanvas);
        if (loadingDataBuffer == null) {
            loadingDataBuffer = ByteBuffer.allocateDirect(
                    loadingView.getMeasuredWidth() * loadingView.getMeasuredHeight() * 4);
        }
    }

    /**
     * Same pipeline as loadingViewToBitmap, applied to the performance view and feeding
     * drawPerformanceImage.
     */
    public void performanceViewToBitmap(View performanceView, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY);
        performanceView.measure(widthSpec, heightSpec);
        performanceView.layout(0, 0, performanceView.getMeasuredWidth(),
                performanceView.getMeasuredHeight());
        if (performanceBitmap == null) {
            performanceBitmap = Bitmap.createBitmap(performanceView.getMeasuredWidth(),
                    performanceView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
        if (performanceCanvas == null) {
            performanceCanvas = new Canvas(performanceBitmap);
        }
        // Adds bitmap filtering and anti-aliasing to every paint used while the view draws onto
        // this canvas.
        performanceCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG)); //抗锯齿
        performanceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        performanceView.draw(performanceCanvas);
        if (performanceDataBuffer == null) {
            performanceDataBuffer = ByteBuffer.allocateDirect(
                    performanceView.getMeasuredWidth() * performanceView.getMeasuredHeight() * 4);
        }
    }

    /**
     * Clears the surface, draws one centered line of text and pushes the pixels to native code.
     */
    public void drawSingleLineText(String text) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // 对于居中的文字，baseline对应的坐标应该在中心点偏下的位置，即加上文字高度(= bottom – top)的一半，
        // 再减去bottom的长度(因为在baseline存在的情况下，需要将textView整个高度的一半减去一个bottom)，
        // 即 (textRect.bottom + textRect.top - fontMetricsInt.bottom -fontMetricsInt.top) / 2
        int baseline = (textRect.bottom + textRect.top
                - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // Example: a 0..100 rect with font top −30 and bottom 8 gives a baseline of (100 + 0 − 8 +
        // 30) / 2 = 61.
        canvas.drawText(text, textRect.centerX(), baseline, textPaint);
        // copyPixelsToBuffer writes from the buffer's current position and advances it. The
        // position is therefore reset to 0 for the native read and for the next copy.
        streamInfoBitmap.copyPixelsToBuffer(streamInfoDataBuffer);
        ((Buffer) streamInfoDataBuffer).position(0);
        updateExternalTextureData(streamInfoDataBuffer, streamInfoDataBuffer.capacity(),
                TEXTURE_DATA_TYPE_PERFORMANCE_INFO);
    }

    /**
     * Wraps the text at maxWidth using a StaticLayout; the \r\n in the stream-info strings force
     * the line breaks.
     */
    public void drawMultipleLinesText(String text, int maxWidth) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        StaticLayout sl = new StaticLayout(text, textPaint, maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // save and restore undo the translate, so later draws on the shared canvas start at the
        // origin again.
        canvas.save();
        // 使text全局居中
        int baseline = (textRect.bottom - textRect.top) / 2 - sl.getHeight() / 2;
        canvas.translate(textRect.centerX(), baseline);
        sl.draw(canvas);
        canvas.restore();
        streamInfoBitmap.copyPixelsToBuffer(streamInfoDataBuffer);
        ((Buffer) streamInfoDataBuffer).position(0);
        updateExternalTextureData(streamInfoDataBuffer, streamInfoDataBuffer.capacity(),
                TEXTURE_DATA_TYPE_PERFORMANCE_INFO);
    }

    /**
     * Draws the same text centered in each half of the surface, using the halves set up by
     * initBigTextBitmap. If only initTextBitmap has run, textRectLeft is null.
     */
    public void drawBigText(String text) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int baseline = (textRectLeft.bottom + textRectLeft.top - fontMetricsInt.bottom
                - fontMetricsInt.top) / 2;
        canvas.drawText(text, textRectLeft.exactCenterX(), baseline, textPaint);

        baseline = (textRectRight.bottom + textRectRight.top - fontMetricsInt.bottom
                - fontMetricsInt.top) / 2;
        canvas.drawText(text, textRectRight.exactCenterX(), baseline, textPaint);
        streamInfoBitmap.copyPixelsToBuffer(streamInfoDataBuffer);
        ((Buffer) streamInfoDataBuffer).position(0);
        updateExternalTextureData(streamInfoDataBuffer, streamInfoDataBuffer.capacity(),
                TEXTURE_DATA_TYPE_PERFORMANCE_INFO);
    }

    /**
     * Sends the loading frame last rendered by loadingViewToBitmap. It does nothing before that
     * call or after release.
     */
    public void drawLoadingImage() {
        if (loadingBitmap != null && loadingDataBuffer != null) {
            loadingBitmap.copyPixelsToBuffer(loadingDataBuffer);
            ((Buffer) loadingDataBuffer).position(0);
            updateExternalTextureData(loadingDataBuffer, loadingDataBuffer.capacity(),
                    TEXTURE_DATA_TYPE_LOADING);
        }
    }

    /**
     * Sends the frame last rendered by performanceViewToBitmap, and likewise skips when that frame
     * or its buffer is absent.
     */
    public void drawPerformanceImage() {
        if (performanceBitmap != null && performanceDataBuffer != null) {
            performanceBitmap.copyPixelsToBuffer(performanceDataBuffer);
            ((Buffer) performanceDataBuffer).position(0);
            updateExternalTextureData(performanceDataBuffer, performanceDataBuffer.capacity(),
                    TEXTURE_DATA_TYPE_PERFORMANCE_INFO);
        }
    }

    /**
     * packageInfo[0] is the lost count and packageInfo[1] the received count. The division is done
     * in float, so a zero received count throws no exception. Example: 5 lost and 1000 received
     * prints "Lost : 5 ( 0.0050 )".
     */
    public void drawUDPStreamInfo(long[] packageInfo, int fps, int maxWidth) {
        if (floatFormat == null) {
            floatFormat = new DecimalFormat("0.0000");
        }
        String info = "Lost : " + packageInfo[0] +
                " ( " + floatFormat.format((float) packageInfo[0] / packageInfo[1]) + " )" +
                "\r\nReceived : " + packageInfo[1] +
                "\r\nFrame rate: " + fps;
        drawMultipleLinesText(info, maxWidth);
    }

    /**
     * Builds a two-line string of delay and frame rate and draws it the same way as
     * drawUDPStreamInfo.
     */
    public void drawTCPStreamInfo(int delayTime, int fps, int maxWidth) {
        String info = "Average delay: " + delayTime + " ms" +
                "\r\nFrame rate: " + fps;
        drawMultipleLinesText(info, maxWidth);
    }

    /**
     * Recycles all bitmaps and drops every buffer, canvas, paint and rect, so the init methods
     * build fresh ones. Until they run again, the text draw methods hit null fields, while
     * drawLoadingImage and drawPerformanceImage simply skip.
     */
    public void release() {
        PicoLogUtils.i("MutilTextureUtil release method begin");
        if (streamInfoBitmap != null) {
            streamInfoBitmap.recycle();
            streamInfoBitmap = null;
        }
        if (loadingBitmap != null) {
            loadingBitmap.recycle();
            loadingBitmap = null;
        }
        if (performanceBitmap != null) {
            performanceBitmap.recycle();
            performanceBitmap = null;
        }
        // clear only resets the position and limit; dropping the reference lets the garbage
        // collector reclaim the direct memory.
        if (streamInfoDataBuffer != null) {
            ((Buffer) streamInfoDataBuffer).clear();
            streamInfoDataBuffer = null;
        }
        if (loadingDataBuffer != null) {
            ((Buffer) loadingDataBuffer).clear();
            loadingDataBuffer = null;
        }
        if (performanceDataBuffer != null) {
            ((Buffer) performanceDataBuffer).clear();
            performanceDataBuffer = null;
        }
        floatFormat = null;
        canvas = null;
        loadingCanvas = null;
        performanceCanvas = null;
        textPaint = null;
        textRect = null;
        textRectLeft = null;
        textRectRight = null;
    }

    /**
     * Implemented in native code. It receives the direct buffer, its capacity in bytes and one of
     * the TEXTURE_DATA_TYPE codes.
     */
    public native void updateExternalTextureData(ByteBuffer data, int size, int textureDataType);

}

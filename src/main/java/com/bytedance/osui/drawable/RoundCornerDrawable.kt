/*
 * Wraps one child drawable, read from XML, and draws it clipped to a rounded rectangle the size of
 * its bounds. setBounds renders an alpha-only mask with the current radius whenever the bounds
 * change. draw renders the child into an offscreen layer and keeps only the pixels the mask
 * covers. Since the radius is read when the mask is built, inflate has to run before the first
 * bounds are set for an XML corners radius to show. The Animatable calls reach the child only when
 * it is an AnimationDrawable.
 */
package com.bytedance.osui.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.util.AttributeSet
import com.bytedance.osui.util.OSUIResHelper
import org.xmlpull.v1.XmlPullParser

class RoundCornerDrawable : DrawableWrapper(null), Animatable {

    /**
     * Bounds the current mask was built for; null until the first setBounds, so that first call
     * always builds a mask or clears it.
     */
    private var clipRect: RectF? = null
    private val clipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * Corner radius in pixels, used for both axes; a corners element's android:radius replaces it
     * during inflate.
     */
    private var radius = 16f
    private var maskBitmap: Bitmap? = null

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        val currentRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // Equal bounds skip the rebuild, so repeated layout passes allocate no new bitmap.
        if (currentRect == clipRect) return
        maskBitmap?.recycle()
        // Empty bounds, as before the first layout, get no mask: a bitmap needs a size.
        maskBitmap = if (right <= left || bottom <= top) null
        else Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ALPHA_8).apply {
            val c = Canvas(this)
            // The radius in effect now is baked into the mask, so a later radius change only shows
            // after the bounds change. The mask starts at the bounds' top left corner.
            c.drawRoundRect(RectF(0f, 0f, currentRect.width(), currentRect.height()), radius, radius, clipPaint)
        }
        clipRect = currentRect
    }

    override fun draw(canvas: Canvas) {
        // The offscreen layer makes DST_IN act only on the child's pixels, not on what the canvas
        // already holds.
        val save = canvas.saveLayer(clipRect, clipPaint)
        super.draw(canvas)
        maskBitmap?.let {
            // DST_IN scales the layer by the mask's alpha, so pixels outside the rounded
            // rectangle, where the mask is zero, become transparent; the mode is cleared
            // afterwards because clipPaint is also the layer paint and the mask fill.
            clipPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(it, bounds.left.toFloat(), bounds.top.toFloat(), clipPaint)
            clipPaint.xfermode = null
        }
        // Restoring composites the masked layer onto the canvas.
        canvas.restoreToCount(save)
    }

    override fun inflate(
        r: Resources,
        parser: XmlPullParser,
        attrs: AttributeSet,
        theme: Resources.Theme?
    ) {
        super.inflate(r, parser, attrs, theme)
        var dr: Drawable? = null
        // Depth of this drawable's own element; the loop stops at its end tag so that following
        // elements are left for the caller.
        val outerDepth = parser.depth
        while (true) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT || type == XmlPullParser.END_TAG && parser.depth <= outerDepth)
                break
            if (type != XmlPullParser.START_TAG)
                continue

            // For example, android:radius="8dp" at density 2 gives a radius of 16; a missing
            // attribute keeps the current radius.
            if (parser.name == "corners") {
                val a =
                    OSUIResHelper.obtainAttributes(r, theme, attrs, intArrayOf(android.R.attr.radius))
                radius = a.getDimensionPixelSize(0, radius.toInt()).toFloat()
                a.recycle()
                continue
            }
            // Any other element is parsed as a drawable; when there are several, the last one is
            // kept.
            dr = createFromXmlInner(r, parser, attrs, theme)
        }

        // With no child element, the wrapped drawable is left unchanged.
        dr?.run {
            drawable = this
        }
    }

    /**
     * Children of other types ignore start and stop, and isRunning reports false for them.
     */
    override fun start() {
        (drawable as? AnimationDrawable)?.start()
    }

    override fun stop() {
        (drawable as? AnimationDrawable)?.stop()
    }

    override fun isRunning() = (drawable as? AnimationDrawable)?.isRunning ?: false

}

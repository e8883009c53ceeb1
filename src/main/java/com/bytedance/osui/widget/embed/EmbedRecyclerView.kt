/*
 * A RecyclerView meant to sit inside an item of an outer RecyclerView. After inflation it creates
 * an EmbedScrollProxy, which caps its measured height at the outer list's height and links it into
 * the outer list's scrolling. Instances built in code, without inflation, get no proxy and act as
 * plain lists.
 */
package com.bytedance.osui.widget.embed

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class EmbedRecyclerView : RecyclerView, IEmbedScrollConfig {
    var embedScrollProxy: EmbedScrollProxy? = null

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val hSpec = embedScrollProxy?.run { computeHeightSpec(heightSpec) } ?: heightSpec
        super.onMeasure(widthSpec, hSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        embedScrollProxy = EmbedScrollProxy(this)
    }

    /**
     * Before onFinishInflate has run there is no proxy, so the setting is dropped.
     */
    override fun setUseSingleCache(singleCache: Boolean) {
        embedScrollProxy?.run {
            setUseSingleCache(singleCache)
        }
    }
}

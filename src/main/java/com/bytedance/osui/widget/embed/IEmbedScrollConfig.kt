/*
 * Lets callers switch an embedded list between the shared view pool and its own.
 */
package com.bytedance.osui.widget.embed

interface IEmbedScrollConfig {
    fun setUseSingleCache(singleCache : Boolean)
}

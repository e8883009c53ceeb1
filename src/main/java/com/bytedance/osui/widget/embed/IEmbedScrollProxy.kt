package com.bytedance.osui.widget.embed

import android.view.View

/**
 * What the shared nested-scrolling helper asks of an embedded list: where it sits in its parent's
 * item, how far it can scroll, and how to scroll it.
 */
interface IEmbedScrollProxy : IEmbedScrollConfig {
    fun getEmbedTop(): Int
    fun getEmbedBottom(): Int
    fun getEmbedScrollRange(): Int
    fun getEmbedScrollOffset(): Int
    fun checkEmbedViewParent(parent: View): Boolean
    fun invokeEmbedScrollY(dy: Int)
    fun canEmbedScrollY(dy: Int): Boolean
    fun getHeight(): Int
    fun embedScrollToPosition(pos: Int)
}

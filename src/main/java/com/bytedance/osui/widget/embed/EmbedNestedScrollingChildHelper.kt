/*
 * Takes the place of an outer RecyclerView's nested scrolling helper. Each pre-scroll goes first
 * to the normal nested parents, then any vertical distance left goes to an embedded scroll proxy.
 * dispatchEmbedScroll lets the embedded list absorb scroll while its edge crosses the outer list's
 * edge, and adds what it took to consumed[1] so the outer list scrolls less. As the outer list's
 * hierarchy listener, it forwards events to the listener passed in. It reactivates proxies whose
 * item view is attached again and jumps their list to its first or last item, and drops proxies
 * whose item view is removed. It also owns one lazily created RecycledViewPool shared by embedded
 * lists.
 */
package com.bytedance.osui.widget.embed

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.NestedScrollingChildHelper
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class EmbedNestedScrollingChildHelper(
    private val parent: RecyclerView,
    private val onHierarchyChangeListenerOrg: ViewGroup.OnHierarchyChangeListener?
) : NestedScrollingChildHelper(parent), ViewGroup.OnHierarchyChangeListener {

    /**
     * Every proxy ever registered, held weakly; searched again whenever an item view is attached.
     */
    private val embedScrollProxyRefs = ArrayList<WeakReference<IEmbedScrollProxy>>()
    /**
     * Proxies that may take scroll right now; copy-on-write so onChildViewRemoved can remove
     * entries while iterating.
     */
    private val activeScrollProxyList = CopyOnWriteArrayList<IEmbedScrollProxy>()

    private var recyclerPool: RecyclerView.RecycledViewPool? = null

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        val res = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
        val resEmbed = dispatchEmbedScroll(dx, dy, consumed)
        // True when either the nested parents or the embedded list consumed some distance.
        return res || resEmbed
    }

    fun addEmbedScrollProxy(proxy: IEmbedScrollProxy) {
        embedScrollProxyRefs.add(WeakReference(proxy))
        activeScrollProxyList.add(proxy)
    }

    /**
     * Picks the first active proxy whose list can still scroll in dy's direction; a zero distance
     * picks none.
     */
    private fun getEmbedScrollProxy(dy: Int): IEmbedScrollProxy? {
        if (dy == 0) return null
        for (proxy in activeScrollProxyList) {
            if (proxy.canEmbedScrollY(dy)) return proxy
        }
        return null
    }

    @SuppressLint("RestrictedApi")
    private fun dispatchEmbedScroll(dx: Int, dyOrg: Int, consumedOrg: IntArray?): Boolean {
        // With no array from the caller a local one is used, and only the boolean reports the
        // effect.
        val consumed = consumedOrg ?: IntArray(2)
        // Only what the nested parents left is offered, e.g. dy 30 with 10 already consumed offers
        // 20.
        val dy = dyOrg - consumed[1]
        getEmbedScrollProxy(dy)?.run {
            if (dy > 0) {
                val top = getEmbedTop()
                // Scrolling down, the embedded list takes over only once its top would pass the
                // outer list's top. For example, top 20 and dy 50 give ddy 30: the outer list
                // moves 20 and the embedded list 30.
                if (top >= 0 && dy > top) {
                    val ddy = dy - top
                    // Room left at the embedded list's end; when it is smaller than ddy, only that
                    // much is taken and the rest stays with the outer list.
                    val embedTopDy = getEmbedScrollRange() - getEmbedScrollOffset() - getHeight()
                    if (embedTopDy >= ddy) {
                        invokeEmbedScrollY(ddy)
                        consumed[1] += ddy
                        return true
                    } else {
                        invokeEmbedScrollY(embedTopDy)
                        consumed[1] += embedTopDy
                        return true
                    }
                }
            } else if (dy < 0) {
                val bottom = getEmbedBottom()
                // bottom minus height is the embedded list's top, so this holds when that top is
                // at or above zero and dy would carry it past zero. For example, top -10 and dy
                // -30 give ddy -20.
                if (bottom - getHeight() > dy && bottom - getHeight() <= 0) {
                    val ddy = dy - (bottom - getHeight())
                    val offset = getEmbedScrollOffset()
                    val embedTopDy = offset + ddy
                    // offset + ddy below zero means the embedded list cannot go back that far, so
                    // it only scrolls to its start.
                    if (embedTopDy >= 0) {
                        invokeEmbedScrollY(ddy)
                        consumed[1] += ddy
                        return true
                    } else {
                        invokeEmbedScrollY(-offset)
                        consumed[1] -= offset
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The listener passed in still gets every event before this helper acts.
     */
    override fun onChildViewAdded(parentView: View?, child: View?) {
        onHierarchyChangeListenerOrg?.onChildViewAdded(parentView, child)
        if (parentView == parent) {
            for (proxyRef in embedScrollProxyRefs) {
                val proxy = proxyRef.get()
                if (child != null && proxy != null && proxy.checkEmbedViewParent(child)) {
                    parent.indexOfChild(child).let { index ->
                        if (index == parent.childCount - 1) {
                            proxy.embedScrollToPosition(0)
                        } else {
                            proxy.embedScrollToPosition(Int.MAX_VALUE)
                        }
                    }
                    // The contains check keeps a proxy from being listed twice.
                    if (!activeScrollProxyList.contains(proxy)) activeScrollProxyList.add(proxy)
                }
            }
        }
    }

    override fun onChildViewRemoved(parentView: View?, child: View?) {
        onHierarchyChangeListenerOrg?.onChildViewRemoved(parentView, child)
        for (proxy in activeScrollProxyList) {
            // A detached item's list stops taking scroll until it is attached again.
            if (child != null && proxy.checkEmbedViewParent(child)) activeScrollProxyList.remove(proxy)
        }
    }

    /**
     * Created on the first call and reused, so every embedded list that asks gets the same pool.
     */
    fun getRecycledViewPool() = recyclerPool
        ?: RecyclerView.RecycledViewPool().also {
            recyclerPool = it
        }
}

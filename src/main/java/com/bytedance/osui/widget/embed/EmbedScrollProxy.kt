/*
 * Connects one embedded RecyclerView to the nearest RecyclerView above it. ensureParent walks up
 * the view tree and remembers the outer list and the item view that holds the embedded list. It
 * installs an EmbedNestedScrollingChildHelper in the outer list, registers with it, and shares its
 * pool unless singleCache is set. The helper then asks this proxy, through IEmbedScrollProxy, for
 * the embedded list's position in the outer list and for its scroll range, offset and height, and
 * tells it when to scroll. computeHeightSpec, run during measure, usually triggers the lookup
 * first.
 */
package com.bytedance.osui.widget.embed

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.osui.util.OSUILogger
import kotlin.math.min

class EmbedScrollProxy(
    private val recyclerView: RecyclerView
) : IEmbedScrollProxy {

    private var parentRecyclerView: RecyclerView? = null
    /**
     * Cached distance from the item view's top to the embedded list's top; computed once, so later
     * layout changes inside the item do not update it.
     */
    var embedTopChild: Int? = null
    private var itemViewInParent: ViewGroup? = null
    private var scrollingChildHelper: EmbedNestedScrollingChildHelper? = null
    /**
     * When true, the embedded list keeps its own view pool instead of the outer list's shared one.
     */
    var singleCache = false

    // Swaps the parent's nested scrolling helper via reflection so that pre-scrolls reach the embedded list.
    @SuppressLint("DiscouragedPrivateApi")
    private fun hookScrollingChildHelper(parent: RecyclerView): EmbedNestedScrollingChildHelper? {
        try {
            val field = RecyclerView::class.java.getDeclaredField("mScrollingChildHelper")
            if (!field.isAccessible) field.isAccessible = true
            var scrollingChildHelper = field[parent]
            // A helper already installed by another embedded list in the same outer list is
            // reused, so all of them share one helper and one pool.
            if (scrollingChildHelper !is EmbedNestedScrollingChildHelper) {
                scrollingChildHelper = EmbedNestedScrollingChildHelper(parent, null)
                field[parent] = scrollingChildHelper
            }
            (scrollingChildHelper as EmbedNestedScrollingChildHelper).addEmbedScrollProxy(this)
            return scrollingChildHelper
        } catch (e: IllegalAccessException) {
            OSUILogger.e("hookScrollingChildHelper fail", e)
        } catch (e: IllegalArgumentException) {
            OSUILogger.e("hookScrollingChildHelper fail", e)
        } catch (e: NoSuchFieldException) {
            OSUILogger.e("hookScrollingChildHelper fail", e)
        }

        return null
    }

    private fun registerOnHierarchyChangeListener(parent: RecyclerView, listener: ViewGroup.OnHierarchyChangeListener) {
        // This replaces any hierarchy listener already set on the outer list.
        parent.setOnHierarchyChangeListener(listener)
    }

    private fun ensureParent() {
        // The search runs only while no outer list is known, so an unsuccessful search repeats on
        // later calls.
        if (parentRecyclerView == null) {
            var parent = recyclerView.parent
            var child: ViewGroup = recyclerView
            while (parent != null) {
                if (parent is RecyclerView) {
                    parentRecyclerView = parent
                    // child is always the outer list's direct child, that is, the item view.
                    itemViewInParent = child
                    hookScrollingChildHelper(parent)?.run {
                        // singleCache is only read here at link time; setUseSingleCache handles
                        // later changes.
                        if (!singleCache) {
                            recyclerView.setRecycledViewPool(getRecycledViewPool())
                        }
                        registerOnHierarchyChangeListener(parent, this)
                        scrollingChildHelper = this
                    }
                    break
                } else {
                    child = parent as ViewGroup
                    parent = parent.parent
                }
            }
        }
    }

    fun computeHeightSpec(heightSpec: Int): Int {
        ensureParent()
        var hSpec = heightSpec
        parentRecyclerView?.run {
            // The embedded list may be at most as tall as the outer list's measured height, e.g.
            // an outer height of 800 gives AT_MOST 800, whatever spec came in.
            hSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.AT_MOST)
        }
        return hSpec
    }

    override fun getEmbedTop(): Int {
        ensureParent()
        // Item view top plus the cached offset, e.g. item top -100 and offset 40 give -60; 0 when
        // no outer list was found.
        return itemViewInParent?.run {
            var dy = embedTopChild
            if (dy == null) {
                dy = 0
                var target: ViewGroup? = recyclerView
                // Adds the top of each view from the embedded list up to, but not including, the
                // item view.
                while (target != this@run) {
                    dy += target!!.top
                    target = target.parent as ViewGroup
                }
                embedTopChild = dy
            }
            dy + top
        } ?: 0
    }

    override fun getEmbedBottom(): Int {
        return getEmbedTop() + recyclerView.height
    }

    override fun getEmbedScrollRange(): Int {
        return recyclerView.computeVerticalScrollRange()
    }

    override fun getEmbedScrollOffset(): Int {
        return recyclerView.computeVerticalScrollOffset()
    }

    override fun checkEmbedViewParent(parent: View): Boolean {
        ensureParent()
        return itemViewInParent == parent
    }

    override fun invokeEmbedScrollY(dy: Int) {
        recyclerView.scrollBy(0, dy)
    }

    override fun canEmbedScrollY(dy: Int): Boolean {
        return parentRecyclerView?.run {
            // The embedded list takes scroll only when it is at least as tall as the outer list
            // and can still move in dy's direction.
            recyclerView.height >= height && recyclerView.canScrollVertically(dy)
        } ?: false
    }

    override fun getHeight() = recyclerView.height

    override fun embedScrollToPosition(pos: Int) {
        val adapter = recyclerView.adapter
        if (adapter != null) {
            // The position is clamped to the last index, so Int.MAX_VALUE reaches the last item.
            recyclerView.scrollToPosition(min(adapter.itemCount - 1, pos))
        } else {
            OSUILogger.w("recyclerView.adapter == null")
        }
    }

    override fun setUseSingleCache(singleCache: Boolean) {
        this.singleCache = singleCache
        scrollingChildHelper?.run {
            // The pool is replaced only while it is the shared one, giving the list a fresh
            // private pool.
            if (singleCache && recyclerView.getRecycledViewPool() == getRecycledViewPool()) {
                recyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())
            }
        }
    }
}

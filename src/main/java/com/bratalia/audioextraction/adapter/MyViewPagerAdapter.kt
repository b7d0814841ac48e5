package com.bratalia.audioextraction.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages are the pager's own children from the layout, [count] of them. With [removeOnDestroy] a
 * page paged out of range is detached, and attached again when it comes back.
 */
class MyViewPagerAdapter(private val count: Int, private val removeOnDestroy: Boolean) : PagerAdapter() {

    private var pages: List<View>? = null

    override fun getCount(): Int = count

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Taken once, so a detached page keeps its place.
        val page = (pages ?: List(container.childCount) { container.getChildAt(it) }.also { pages = it })[position]
        if (page.parent == null) container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (removeOnDestroy) container.removeView(obj as View)
    }
}

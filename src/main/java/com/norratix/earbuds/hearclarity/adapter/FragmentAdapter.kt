/*
 * Gives a ViewPager2 its pages from a list set through setData: page n is the fragment at index n,
 * and the page count is the list's size.
 */
package com.norratix.earbuds.hearclarity.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norratix.earbuds.hearclarity.base.BaseVmDbFragment

class FragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private var fragments: MutableList<BaseVmDbFragment<*>> = ArrayList()

    fun setData(fragments: MutableList<BaseVmDbFragment<*>>) {
        // Only the reference is swapped and the pager is not notified.
        this.fragments = fragments
    }

    override fun createFragment(position: Int): BaseVmDbFragment<*> {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}

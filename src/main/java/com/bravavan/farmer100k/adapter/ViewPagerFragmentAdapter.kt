/*
 * Shows a fixed list of fragments as pages: getItem returns the fragment at that index and
 * getCount returns the list size.
 */
package com.bravavan.farmer100k.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerFragmentAdapter<T : Fragment>(fm: FragmentManager, mFragments: List<T>) :
        FragmentStatePagerAdapter(fm) {

    private var dataFragment = mutableListOf<T>()

    init {
        dataFragment.clear()
        // Copies the elements, so later changes to the caller's list do not change the pages.
        dataFragment.addAll(mFragments)
    }

    override fun getItem(position: Int): Fragment {
        return dataFragment[position]
    }

    override fun getCount(): Int {
        return dataFragment.size
    }

}

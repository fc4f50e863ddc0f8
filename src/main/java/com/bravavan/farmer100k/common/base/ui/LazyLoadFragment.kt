/*
 * Runs lazyLoad once the view is created and the fragment has been marked visible through
 * setUserVisibleHint; whichever of the two happens last triggers it.
 */
package com.bravavan.farmer100k.common.base.ui

import android.os.Bundle

abstract class LazyLoadFragment : BaseFragment() {

    //View是否创建
    private var isInitView = false

    //Fragment是否对用户可见
    var isFragmentVisible = false

    abstract fun lazyLoad()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        /**
         * 当fragment被首次创建的时候，由于这时fragment中View还没有被初始化，
         * 这时如果加载数据很可能遇到空指针问题，所以加载数据的时候先保证视图被初始化
         * 为true，表明视图已经被初始化，这是可以进行加载数据。
         */
        isInitView = true
        isCanLoadData()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            /**
             * 视图可见为true
             */
            isFragmentVisible = true
            isCanLoadData()
        } else {
            isFragmentVisible = false
        }
    }

    /**
     * For example, a visible hint that arrives before onActivityCreated returns here, and
     * onActivityCreated then loads. Clearing isInitView after loading blocks further loads until
     * reloadData.
     */
    open fun isCanLoadData() {
        if (!isInitView) {
            return
        }

        if (isFragmentVisible) {
            lazyLoad()
            /**
             * 懒加载只执行一次，调用reloadData后可再次加载
             */
            isInitView = false
        }
    }

    //重新加载数据
    fun reloadData() {

        // This only re-arms the flag; the load runs on the next visible hint, not here.
        isInitView = true
    }
}

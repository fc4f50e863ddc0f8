package common.base.base

import androidx.annotation.LayoutRes

/**
 * desc  : 布局
 */
interface IView {
    /**
     * 初始化数据之前
     */
    fun initBefore() {}

    /**
     * 初始化View
     */
    fun initView() {}

    /**
     * 初始化监听事件
     */
    fun initListener() {}

    /**
     * 初始化数据
     */
    fun initData() {}

    /**
     * 布局id
     */
    @LayoutRes
    fun getLayoutId(): Int
}

/*
 * Fragment that shows the promotion video layout; it loads no data, because its lazyLoad is empty.
 */
package com.bravavan.farmer100k.me.ui

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment

class PromotionVideoFragment:LazyLoadFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_promotion_video
    }

    override fun lazyLoad() {

    }

    companion object{
        const val TAG = "PromotionVideoFragment"

    }
}

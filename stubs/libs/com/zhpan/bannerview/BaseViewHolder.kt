// Stand-in for BannerViewPager's BaseViewHolder (com.zhpan.bannerview), written from this app's
// calls: the holder of one banner page.
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

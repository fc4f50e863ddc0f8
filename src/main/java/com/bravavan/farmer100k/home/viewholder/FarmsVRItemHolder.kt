/*
 * Binds one farm VR entry into an item_farms_vr row, filling in its image and name. A tap on the
 * image passes the bound entry to farmsVRListener.
 */
package com.bravavan.farmer100k.home.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.FarmsVRInfoRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * @describe VR农场列表项
 */

class FarmsVRItemHolder(
    private val parent: ViewGroup, var farmsVRListener: FarmsVRListener? = null
) : BaseViewHolder<FarmsVRInfoRsp>(parent, R.layout.item_farms_vr) {

    private var vrImg: ImageView = getView(R.id.vrImg)
    private var farmsTitle: TextView = getView(R.id.farmsTitle)

    override fun setData(data: FarmsVRInfoRsp) {
        super.setData(data)
        data.run {

            // The click listener is set again on each bind, so a recycled holder reports the item
            // it now shows. While farmsVRListener is null, taps do nothing.
            vrImg.setOnClickListener {

                farmsVRListener?.enter(data)

            }

            Glide.with(parent.context)
                    .load(data.image)
                    .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
                    .error(R.drawable.xl_place_holder_fillet_square_shape)
                    .into(vrImg)

            farmsTitle.text = data.name
        }

    }

    /**
     * The screen that owns the list implements this to react when a farm entry is tapped.
     */
    interface FarmsVRListener {
        fun enter(rsp: FarmsVRInfoRsp)
    }

}

/*
 * Shows one page of the live screen: a "look more" image taken from the first item, and a
 * two-column grid of items, each with an image and a name. getInstance stores the type id in the
 * arguments. lazyLoad later reads it back and asks indexVM for data of that type. Results arrive
 * through the farmsLiveInfoData subscription in dataObserver, which feeds both the header image
 * and the grid. A tap on either opens FarmerDetailsActivity for the matching farm_id, always
 * passing 1 as the second argument.
 */
package com.bravavan.farmer100k.home.ui

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.data.FarmsLiveInfoRsp
import com.bravavan.farmer100k.home.vm.IndexVM
import com.makeramen.roundedimageview.RoundedImageView
import common.base.annotation.BindViewModel
import kotlinx.android.synthetic.main.fragment_farms_live.*

/***
 * 基地推荐
 */
class FarmsLiveListFragment : LazyLoadFragment() {

    companion object {
        private const val TYPE_ID = "type_id"
        const val TAG = "FarmsLiveListFragment"

        /**
         * The type id travels in the arguments Bundle rather than in a field, so lazyLoad can read
         * it from there.
         */
        fun getInstance(typeId: String): FarmsLiveListFragment {
            synchronized(FarmsLiveListFragment::class) {
                return FarmsLiveListFragment().apply {
                    val bundle = Bundle().apply {
                        putString(TYPE_ID, typeId)
                    }
                    arguments = bundle
                }
            }
        }
    }

    private var typeId: String? = null
    @BindViewModel
    lateinit var indexVM: IndexVM
    private var farmsLiveListAdapter: QuickAdapter<FarmsLiveInfoRsp>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_farms_live
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    /** 商品列表 */
    private fun initRecyclerView() {
        // Two columns scrolling vertically. Nested scrolling is off, so the grid does not scroll
        // by itself inside its parent.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
    }

    override fun initListener() {
        super.initListener()
        // Does nothing until data with at least one item has arrived. It then opens the first
        // item's farm, the same item whose image showLookMore loads.
        mostBox.setOnClickListener {
            val list = indexVM.farmsLiveInfoData.value
            if (null != list && list.size > 0) {
                FarmerDetailsActivity.starter(requireContext(), 1, list[0].farm_id)
            }
        }
    }

    override fun lazyLoad() {
        typeId = arguments?.getString(TYPE_ID)
        // The stored id must be an integer string, like the index strings the activity passes. A
        // missing id falls back to 0.
        indexVM.getFarmsLiveInfo(typeId?.toInt() ?: 0)
    }

    override fun dataObserver() {
        super.dataObserver()
        indexVM.farmsLiveInfoData.quickObserve {
            onSuccess {
                // Null data is ignored. An empty list still passes through: showLookMore then
                // leaves the image unchanged, and the grid gets an empty list.
                it?.let {
                    showLookMore(it)
                    showHotLiveList(it)
                }
            }
        }
    }

    /** 显示查看更多 */
    private fun showLookMore(list: List<FarmsLiveInfoRsp>) {
        if (list.size > 0) {
            // Only the first item's image is used. The rounded placeholder shows while loading and
            // when loading fails.
            val requestBuilder = Glide.with(requireActivity()).load(list[0].image)
                .placeholder(R.drawable.xl_place_holder_fillet_square_shape)//用回代替占位的图片
                .error(R.drawable.xl_place_holder_fillet_square_shape)//用回代替占位的图片
            //替换占位图片
            requestBuilder.into(moreLookImg)
        }
    }

    /** 显示今日热播列表 */
    private fun showHotLiveList(list: List<FarmsLiveInfoRsp>) {
        // The adapter is created only on the first emission. Later emissions replace the
        // adapter's data, so the RecyclerView keeps the same adapter; the click listener is set
        // again on each, so a tap reads the list shown now.
        if (farmsLiveListAdapter == null) {
            farmsLiveListAdapter = object : QuickAdapter<FarmsLiveInfoRsp>(list) {
                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_farms_live
                }

                override fun convert(
                    holder: VH,
                    data: FarmsLiveInfoRsp,
                    position: Int
                ) {
                    // Runs for each bound row. It loads the item image with the same placeholder
                    // and error drawable as the header, then sets the farm name.
                    val iconIV = holder.getView<RoundedImageView>(R.id.liveImg)
                    val imagePath = data.image
                    val requestBuilder =
                        Glide.with(requireActivity()).load(imagePath)
                            .placeholder(R.drawable.xl_place_holder_fillet_square_shape)//用回代替占位的图片
                            .error(R.drawable.xl_place_holder_fillet_square_shape)//用回代替占位的图片
                    requestBuilder.into(iconIV)
                    holder.getView<TextView>(R.id.farmsName).text = data.name
                }
            }
            recyclerView.adapter = farmsLiveListAdapter
        } else {
            farmsLiveListAdapter?.updateAllData(list)
        }
        // pos indexes the list from this call, which is the list the adapter was created with or
        // was given through updateAllData.
        farmsLiveListAdapter!!.setOnItemClickListener { _, pos ->
            FarmerDetailsActivity.starter(requireContext(), 1, list[pos].farm_id)
        }
    }
}

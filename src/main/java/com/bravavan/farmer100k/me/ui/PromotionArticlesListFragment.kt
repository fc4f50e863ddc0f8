/*
 * Shows a paged list of promotion articles for the type id passed in the fragment arguments, and
 * opens an article's detail screen when a row is tapped. getInstance stores the type id and name,
 * and lazyLoad reads them before the first refreshList, so a fragment made without getInstance has
 * no type id and only shows the lost-parameter hint. refreshList asks InviteFriendsVM for data,
 * and dataObserver adds each result to the adapter, clearing it on page 1. On failure, loadFail
 * replaces the list with an error empty view only while no rows are shown.
 */
package com.bravavan.farmer100k.me.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.me.data.PromotionArticlesListRsp
import com.bravavan.farmer100k.me.viewholder.ArticlesItemHolder
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible

import common.base.util.LogUtil

/**
 * The recycler view is looked up again from requireView() at each use rather than kept in a field.
 */
class PromotionArticlesListFragment : LazyLoadFragment() {

    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM

    /**
     * Set from arguments in lazyLoad; while null, refreshList sends no request.
     */
    private var typeId: String? = null

    /**
     * Each row holder gets this value when it is created.
     */
    private var typeName: String? = null

    lateinit var adapter: RecyclerArrayAdapter<PromotionArticlesListRsp>

    override fun getLayoutId() = R.layout.fragment_store_order_class_list


    override fun initView() {
        super.initView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(requireContext())
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView)
            .layoutManager = manager
        // Each row holder gets a click callback that opens the article's detail activity with the
        // clicked item's id.
        adapter = object : RecyclerArrayAdapter<PromotionArticlesListRsp>(requireContext()) {
            override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PromotionArticlesListRsp> {
                return ArticlesItemHolder(
                    parent,
                    typeName
                ) {
                    PromotionArticlesActivity.starter(requireContext(), it.id)
                }
            }
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView)
            .setAdapterWithProgress(adapter)
        // Both showing and tapping the error view call resumeMore on the adapter.
        adapter.setError(R.layout.view_error, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {
                adapter.resumeMore()
            }

            override fun onErrorClick() {
                adapter.resumeMore()
            }
        })
        // The empty hint is shown before the first load, so the list starts in its empty state.
        showEmpty("暂无相关的文章记录", R.drawable.xl_store_order_empty)
    }

    /**
     * With a null hintRes the image is hidden, so only the text shows, as for the lost-parameter
     * case in refreshList.
     */
    private fun showEmpty(hint: String, hintRes: Int? = null) {
        val emptyText = requireView().findViewById<EasyRecyclerView>(R.id.recyclerView
        ).emptyView.findViewById<TextView>(R.id.latelyRecLabelTv)
        emptyText.text = hint
        emptyText.visible()
        val emptyImage = requireView().findViewById<EasyRecyclerView>(R.id.recyclerView
        ).emptyView.findViewById<ImageView>(R.id.hintImg)
        if (hintRes != null) {
            emptyImage.visible()
            emptyImage.setBackgroundResource(hintRes)
        } else {
            emptyImage.gone()
        }
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).showEmpty()
    }

    override fun initListener() {
        super.initListener()
        val recyclerView = requireView().findViewById<EasyRecyclerView>(R.id.recyclerView)
        recyclerView.setRefreshListener {
            refreshList()
        }
        // The empty view is reused for error messages, so tapping it also retries the load.
        recyclerView.emptyView?.setOnClickListener {
            refreshList()
        }
    }

    override fun lazyLoad() {
        typeId = arguments?.getString(TYPE_ID)
        typeName = arguments?.getString(TYPE_NAME)
        refreshList()
    }

    /**
     * 刷新列表
     */
    private fun refreshList() {
        requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(true)
        // Without a type id no request is made, and the empty view shows the lost-parameter
        // message instead.
        typeId
            ?.let {
                inviteFriendsVM.refreshPromotionArticlesList(it)
            }?: kotlin.run {
                showEmpty(getString(R.string.xl_param_lost_error))
            }
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(inviteFriendsVM.promotionArticlesList) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                // Page 1 means a fresh load, so old rows are dropped; an empty first page shows
                // the empty hint.
                if (inviteFriendsVM.currentPageNum == 1) {
                    adapter.clear()
                    if (it?.size == 0) {
                        showEmpty("暂无相关的文章记录", R.drawable.xl_store_order_empty)
                    }
                }
                // Later pages are appended after the rows already shown.
                it?.let {
                    adapter.addAll(it)
                }
            }
            onFailure {
                loadFail(it)
            }
            onException {
                loadFail()
            }
            // The refresh indicator that refreshList turned on is cleared here, whatever the
            // result.
            onComplete {
                requireView().findViewById<EasyRecyclerView>(R.id.recyclerView).setRefreshing(false)
            }
        }
    }

    /**
     * 文章列表数据加载失败
     */
    fun loadFail(msg: String? = null) {
        // Rows already on screen are kept, and only an empty list is swapped for the error view. A
        // server message gets the server icon, and no message gets the network error text and
        // icon.
        if (adapter.count == 0) {
            if (msg != null) {
                showEmpty(msg, R.drawable.server_error_icon)
            } else {
                showEmpty(
                    getString(R.string.xl_network_happen_error),
                    R.drawable.network_error_icon
                )
            }

        }
        // The toast shows on every failure, falling back to a generic load-failure text.
        val message = msg ?: getString(R.string.xl_load_data_fail)
        showToast(message)
    }

    companion object{
        const val TAG = "PromotionArticlesListFragment"
        private const val TYPE_ID = "type_id"
        private const val TYPE_NAME = "type_name"
        /**
         * Returns a new fragment on each call, with the type id and name stored under the keys
         * that lazyLoad reads.
         */
        fun getInstance(typeId: String, typeName: String) = synchronized(PromotionArticlesListFragment::class){
            PromotionArticlesListFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_ID, typeId)
                    putString(TYPE_NAME, typeName)
                }
            }
        }
    }
}

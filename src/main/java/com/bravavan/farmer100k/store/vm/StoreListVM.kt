/*
 * Loads store sort categories and paged product lists for two kinds of goods. Each repository
 * result goes into its own live data holder through superLaunchRequest. Refresh and load-more
 * calls for both lists share the currentPageNum counter, so a refresh must come before load-more
 * to start from page 1.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.AdoptGoodsDetailsList
import com.bravavan.farmer100k.store.data.GoodsDetailsList
import com.bravavan.farmer100k.store.data.StoreRepository
import com.bravavan.farmer100k.store.data.StoreSort

import common.base.mvvm.livedata.CommonLiveData

class StoreListVM(application: Application) : BaseWorkVM<StoreRepository>(application) {

    val storeSortData by lazy { CommonLiveData<List<StoreSort>>() }

    fun getStoreSort(productType: String) {
        superLaunchRequest(storeSortData) {
            repository.getStoreSort(productType)
        }
    }

    val goodsDetailsListData by lazy { CommonLiveData<GoodsDetailsList>() }
    /**
     * Both the goods list and the adopt list use this counter, so paging one moves the page the
     * other will ask for next.
     */
    var currentPageNum = 1

    private fun getGoodsDetailsList(typeId: String, currentPage: Int) {
        superLaunchRequest(goodsDetailsListData) {
            repository.getGoodsDetailsList(typeId, currentPage)
        }
    }

    fun refreshGoodsDetailsList(typeId: String) {
        currentPageNum = 1
        getGoodsDetailsList(typeId, currentPageNum)
    }

    fun loadMoreGoodsDetailsList(typeId: String) {
        // Pre-increment: after a refresh at page 1, the first load-more requests page 2 and stores
        // 2 here.
        getGoodsDetailsList(typeId, ++currentPageNum)
    }

    val adoptGoodsDetailsListData by lazy { CommonLiveData<AdoptGoodsDetailsList>() }

    private fun getAdoptGoodsDetailsList(type_id: String, currentPage: Int) {
        superLaunchRequest(adoptGoodsDetailsListData) {
            repository.getAdoptGoodsDetailsList(type_id, currentPage)
        }
    }

    fun refreshAdoptGoodsDetailsList(type_id: String) {
        currentPageNum = 1
        getAdoptGoodsDetailsList(type_id, currentPageNum)
    }

    fun loadMoreAdoptGoodsDetailsList(type_id: String) {
        getAdoptGoodsDetailsList(type_id, ++currentPageNum)
    }
}

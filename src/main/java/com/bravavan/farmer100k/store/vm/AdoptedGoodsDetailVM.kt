/*
 * Loads one adopted goods detail by id from the store repository and publishes it on a lazily
 * created CommonLiveData. superLaunchRequest receives both that live data and the repository call.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData

class AdoptedGoodsDetailVM(application: Application) : BaseWorkVM<StoreRepository>(application) {
    val adoptedGoodsDetailData by lazy { CommonLiveData<RetailGoodsDetail>() }

    fun getAdoptedGoodsDetail(goodsId: String) {
        superLaunchRequest(adoptedGoodsDetailData) { repository.getAdoptedGoodsDetail(goodsId) }
    }
}

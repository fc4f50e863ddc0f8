/*
 * Loads a retail product's detail and its SKU specs by product id. Each loader puts its result
 * into its own CommonLiveData through superLaunchRequest, so the two calls are independent and can
 * run in any order.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.data.SKUDetailResult
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData

class RetailGoodsDetailVM(application: Application) : BaseWorkVM<StoreRepository>(application) {

    val retailGoodsDetailData : CommonLiveData<RetailGoodsDetail> by lazy{CommonLiveData()}
    fun getRetailGoodsDetail(productId : String){
        // Unlike the payment calls, these requests send no userId or jwt, only the product id.
        superLaunchRequest(retailGoodsDetailData){
            repository.getRetailGoodsDetail(productId)
        }
    }

    val skuSpecsDetailData : CommonLiveData<SKUDetailResult> by lazy{CommonLiveData()}
    fun getSkuSpecs(productId: String){
        superLaunchRequest(skuSpecsDetailData){
            repository.getSkuSpecs(productId)
        }
    }
}

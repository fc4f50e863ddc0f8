/*
 * Holds the request state for the farmer screens: each public call starts a repository request
 * through the base class's launch helpers and publishes the response into one of the
 * CommonLiveData fields that views observe. Order detail and cancel read orderId, and farm detail
 * reads farmsId, so callers must set those fields first. The adopted-order list is paged through
 * currentPageNum.
 */
package com.bravavan.farmer100k.farmer.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.farmer.data.AdoptedOrderDetailsRsp
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.bravavan.farmer100k.farmer.data.FarmerRepository
import com.bravavan.farmer100k.farmer.data.FarmsDetailsRsp

import common.base.mvvm.livedata.CommonLiveData

class FarmerVM(application: Application) : BaseWorkVM<FarmerRepository>(application) {

    val storeOrderList = CommonLiveData<AdoptedOrderListRsp>()
    /**
     * This is the page last requested: refresh resets it to 1 and each load-more adds 1 before
     * requesting, so a refresh followed by two load-mores asks for page 3.
     */
    var currentPageNum = 1
    var orderId : String? = null

    val adoptedOrderDetailsData = CommonLiveData<AdoptedOrderDetailsRsp>()

    val cancelOrderData = CommonLiveData<Any>()
    var orderPrice:String? = null

    //农牧场详情
    var farmsId : String? = null
    val farmsDetailsData = CommonLiveData<FarmsDetailsRsp>()

    private fun getAdoptedOrderList(pageNum: Int) {

        superLaunchRequest(storeOrderList) {

            repository.getAdoptedOrderList(userId.value, jwt.value, pageNum)
        }
    }

    //刷新收养列表
    fun refreshAdoptedOrderList() {

        currentPageNum = 1
        getAdoptedOrderList(currentPageNum)

    }

    //加载收养列表
    fun loadMoreStoreOrderList() {

        currentPageNum += 1
        getAdoptedOrderList(currentPageNum)

    }


    fun getOrderDetails(tips:String) {

        // With orderId unset, no request is made and only a toast is shown; cancelOrder follows
        // the same rule.
        orderId?.let { orderId ->

            superLaunchLoading(adoptedOrderDetailsData,tips) {

                repository.getAdoptedOrderDetail(userId.value, jwt.value, orderId)
            }
        } ?: showToast("订单数据异常")

    }

    //取消订单
    fun cancelOrder(tips :String) {

        orderId?.let { orderId ->

            superLaunchLoading(cancelOrderData ,tips) {

                repository.cancelOrder(userId.value, jwt.value, orderId)
            }
        } ?:showToast("订单数据异常")


    }

    //获取农场详情
    fun getFarmsDetails(tips:String) {

        farmsId?.let { farmsId ->

            superLaunchLoading(farmsDetailsData,tips) {

                repository.getFarmsDetails(farmsId)

            }
        } ?: showToast("获取参数失败")

    }

}

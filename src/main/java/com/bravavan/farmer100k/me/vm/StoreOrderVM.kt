/*
 * Backs a store-order list screen with paging and order actions. Refresh and load-more both route
 * through one private request, which posts its result to storeOrderList. The current page number
 * is shared state between them. Cancel, delete and confirm-receipt each call the repository with
 * the user id, jwt and order id, and post to their own live data with a loading tip.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.StoreOrderListRsp
import common.base.mvvm.livedata.CommonLiveData

/**
 * @Description 门店订单ViewModel
 */
class StoreOrderVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    val storeOrderList = CommonLiveData<StoreOrderListRsp>()

    /**
     * Page most recently requested. After one refresh and two load-mores it is 3.
     */
    var currentPageNum = 1

    val cancelOrder = CommonLiveData<Any>()
    val deleteOrder = CommonLiveData<Any>()
    val sureOrder = CommonLiveData<Any>()

    //获取门店订单列表
    private fun getStoreOrderList(orderStatus: String, currentPage: Int) {
        superLaunchRequest(storeOrderList) {
            repository.getStoreOrderList(
                userId.value,
                jwt.value,
                orderStatus,
                currentPage
            )
        }
    }

    //下拉刷新
    fun refreshStoreOrderList(orderStatus: String) {
        // Restarting at page 1 makes the next load-more ask for page 2.
        currentPageNum = 1
        getStoreOrderList(orderStatus, currentPageNum)
    }

    //上拉加载更多
    fun loadMoreStoreOrderList(orderStatus: String) {
        // Incremented before the request so the page after the last one loaded is fetched.
        currentPageNum++
        getStoreOrderList(orderStatus, currentPageNum)
    }

    //取消订单
    fun cancelOrder(orderId: String, tip: String) {
        superLaunchLoading(cancelOrder, tip) {
            repository.cancelOrder(userId.value, jwt.value, orderId)
        }
    }

    //删除订单
    fun deleteOrder(orderId: String, tip: String) {
        superLaunchLoading(deleteOrder, tip) {
            repository.deleteOrder(userId.value, jwt.value, orderId)
        }
    }

    //确认收货
    fun sureOrder(orderId: String, tip: String) {
        superLaunchLoading(sureOrder, tip) {
            repository.sureOrder(userId.value, jwt.value, orderId)
        }
    }

}

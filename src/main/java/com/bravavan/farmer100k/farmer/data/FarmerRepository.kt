/*
 * Gathers the farmer-side network calls. Each suspend method passes its arguments unchanged to the
 * shared ServiceFactory.apiService and returns the BaseResponse it gets, with no caching or error
 * handling. Callers must run these calls in a coroutine and check each response themselves.
 */
package com.bravavan.farmer100k.farmer.data

import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.bravavan.farmer100k.common.http.api.ServiceFactory

class FarmerRepository {


    suspend fun getAdoptedOrderList(
        user_id: String,
        token: String,
        current_page: Int
    ): BaseResponse<AdoptedOrderListRsp> {
        return ServiceFactory.apiService.getAdoptedOrderList(user_id, token, current_page)
    }


    suspend fun getAdoptedOrderDetail(
        user_id: String,
        token: String,
        order_id: String
    ): BaseResponse<AdoptedOrderDetailsRsp> {
        return ServiceFactory.apiService.getAdoptedOrderDetail(user_id, token, order_id)
    }


    /**
     * The reply body is typed Any, so callers get no typed payload back from a cancel.
     */
    suspend fun cancelOrder(user_id: String, token: String, order_id: String):BaseResponse<Any>{
        return ServiceFactory.apiService.cancelAdoptedOrder(user_id, token, order_id)
    }


    /**
     * Unlike the order calls, this one needs only the farm id, with no user id or token.
     */
    suspend fun getFarmsDetails(farmsId:String):BaseResponse<FarmsDetailsRsp>{
        return ServiceFactory.apiService.getFarmsDetails(farmsId)
    }
}

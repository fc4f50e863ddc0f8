/*
 * Holds one order's payment state and runs its payment calls: the caller sets orderId and
 * orderType, then payOrder sends the payment password through the repository call that orderType
 * selects. Each request passes its result to its own CommonLiveData through superLaunchLoading,
 * and every request sends the userId and jwt values.
 */
package com.bravavan.farmer100k.store.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.livedata.PublicMutableLiveData
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.IsSetPwdRsp
import com.bravavan.farmer100k.store.data.StoreRepository
import com.bravavan.farmer100k.store.data.WechatPayStatus

import common.base.mvvm.livedata.CommonLiveData

class PayOrderVM(application: Application) : BaseWorkVM<StoreRepository>(application) {
    companion object{
        /**
         * Kept in the companion object, so a single holder is shared by every PayOrderVM; it is
         * created on first access.
         */
        val wechatSmallApplicationPay : PublicMutableLiveData<String> by lazy{PublicMutableLiveData()}
    }

    /**
     * While this is null, payOrder sends no request and only shows a toast.
     */
    var orderId : String? = null
    var orderPrice : String? = null

    // 1 pays through payOrder, any other value through adoptedPayOrder
    var orderType : Int = 1

    val payPwdData : CommonLiveData<IsSetPwdRsp> by lazy{CommonLiveData()}
    fun isSetPayPwd(){
        superLaunchLoading(payPwdData){
            repository.isSetPayPwd(userId.value,jwt.value)
        }
    }

    val payOrderData : CommonLiveData<Any?> by lazy{CommonLiveData()}
    fun payOrder(tip : String ,type : Int, pay_psd : String){
        // The let binds the current orderId as it, so the request uses that value even if the
        // field changes later.
        orderId?.let {
            superLaunchLoading(payOrderData,tip){
                if (orderType == 1){
                    repository.payOrder(userId.value,jwt.value,type,it,pay_psd)
                }else{
                    repository.adoptedPayOrder(userId.value,jwt.value,type,it,pay_psd)
                }
            }
        } ?: showToast("订单id参数错误")
    }

    val queryWechatPayOrderData : CommonLiveData<WechatPayStatus> by lazy{CommonLiveData()}
    fun queryWechatPayOrder(tip : String,orderId : String){
        superLaunchLoading(queryWechatPayOrderData,tip){
            repository.queryWechatOrder(userId.value,jwt.value,orderId)
        }
    }

}

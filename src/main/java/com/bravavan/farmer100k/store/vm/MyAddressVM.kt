package com.bravavan.farmer100k.store.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.StoreRepository

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil

/**
 * Holds the address list plus the state for adding, editing and deleting; province, city and area
 * must be set before addAddress or updateAddress runs, because both force them non-null with !!.
 */
class MyAddressVM(application: Application):BaseWorkVM<StoreRepository>(application) {
    val myAddressListData by lazy { CommonLiveData<List<MyAddressRsp>>() }
    var currentPageNum = 1
    var addressInfoData: MyAddressRsp? = null
    var provinceName:String? = null
    var cityName:String? = null
    var areaName:String? = null
    val addressRspData by lazy { CommonLiveData<Any>() }
    val deleteAddressData by lazy { CommonLiveData<Any>() }
    /**
     * Zero means no address is preselected; any other value is matched against list ids in
     * getMyAddressList to flag the chosen entry.
     */
    var addressId = 0
    var province: String? = null
    var city: String? = null
    var area: String? = null
    fun getMyAddressList(){
         superLaunch(myAddressListData) {
            request {
                repository.getMyAddressList(userId.value,jwt.value)
            }
            onSuccess {
                // With addressId 0 the list is published unchanged; otherwise each entry's
                // isSelect is set by comparing ids, e.g. addressId 7 over ids [3,7] gives flags
                // [false,true].
                addressId.let { id->
                    if (id==0){
                        myAddressListData.value = it
                    }else{
                        it?.let {  list->
                            val size = list.size
                            if(size>0){
                                // Mark the entry matching the chosen address as selected
                                (0 until size).map {
                                    // An exception during the comparison leaves that entry
                                    // unselected instead of failing the whole result.
                                    list[it].isSelect = try {
                                        list[it].id == id
                                    } catch (ex: Exception) {
                                        false
                                    }
                                }
                            }
                            myAddressListData.value = list
                        }?:let {
                            // A null result publishes null rather than an empty list.
                            myAddressListData.value = null
                        }
                    }

                }
            }
            onFailure {
                // Failure messages and exceptions land on the same LiveData that observers watch
                // for the list.
                myAddressListData.failureMessage = it
            }
             onException {
                 myAddressListData.exception = it
             }
        }
    }

    fun addAddress(
        tip: String,
        name: String,
        mobile: String,
        address: String,
        is_default: String
    ) {
        // Add and update both report into addressRspData, so one observer sees either outcome.
        superLaunchLoading(addressRspData,tip){
            LogUtil.e("GXL_CITY","addAddressInfo")
            repository.addAddressInfo(userId.value,jwt.value,name,
                mobile,
                province!!,
                city!!,
                area!!,
                address,
                is_default
            )
        }
    }

    fun updateAddress(
        tip: String,
        name: String,
        mobile: String,
        address: String,
        is_default: String
    ) {
        // addressInfoData supplies the id of the address being edited; without it only a toast is
        // shown and no request is sent.
        addressInfoData?.let {
            superLaunchLoading(addressRspData,tip){
                repository.updateAddressInfo(userId.value,jwt.value,name,
                    mobile,
                    province!!,
                    city!!,
                    area!!,
                    address,
                    is_default,
                    it.id.toString()
                )
            }
        } ?: showToast("更新失败!")

    }

    fun deleteAddress(tip: String) {
        // With no addressInfoData set, no request is sent and a toast is shown instead.
        addressInfoData?.let {
            superLaunchLoading(deleteAddressData,tip){
                repository.deleteAddressInfo(userId.value,jwt.value,it.id.toString())
            }
        } ?: showToast("删除失败!")
    }

}

/*
 * Holds home-screen data as observable LiveData fields and fills each from a HomeRepository call
 * started through the inherited superLaunchRequest or superLaunchLoading helpers, the latter also
 * taking a tips text. Views observe the fields, and each public method starts one request whose
 * result goes into its matching field. The newest-listings methods share currentPageNum, so
 * refresh resets it to 1 and load-more advances it before fetching.
 */
package com.bravavan.farmer100k.home.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bravavan.farmer100k.common.base.livedata.OneShotLiveData
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.farmer.data.FarmsDetailsRsp
import com.bravavan.farmer100k.home.data.Farms100KInfoRsp
import com.bravavan.farmer100k.home.data.FarmsLiveInfoRsp
import com.bravavan.farmer100k.home.data.FarmsVRInfoRsp
import com.bravavan.farmer100k.home.data.HomeRepository
import com.bravavan.farmer100k.home.data.IndexData
import com.bravavan.farmer100k.home.data.NewListRsp
import com.bravavan.farmer100k.home.data.OneProductDetailsRsp
import com.bravavan.farmer100k.home.data.StarEntryDetailsRsp

import common.base.mvvm.livedata.CommonLiveData

class IndexVM(application: Application) : BaseWorkVM<HomeRepository>(application) {
    /**
     * Companion LiveData is created once, lazily, and shared by every IndexVM instance, so a value
     * set from one screen reaches observers on another.
     */
    companion object {
        //入驻门店：跳转哪个Fragment
        val entryStoreFragment by lazy { OneShotLiveData<Int>() }

        //入驻门店：显示的门店分类
        val displayStoreClass by lazy { OneShotLiveData<Int>() }
    }

    //首页数据
    val indexData = CommonLiveData<IndexData>()

    //农场ID
    var farmsId: String? = null

    //单品列表
    val oneProductData = CommonLiveData<List<OneProductDetailsRsp>>()

    //星级入驻列表
    val starListData = CommonLiveData<List<StarEntryDetailsRsp>>()

    //百万农场详情
    val farms100KInfoData = CommonLiveData<Farms100KInfoRsp>()

    //农场直播间列表
    val farmsLiveInfoData = CommonLiveData<List<FarmsLiveInfoRsp>>()

    //农场直播间详情
    val farmsLiveDetailsData = CommonLiveData<FarmsDetailsRsp>()

    //VR体验店列表
    val farmsVRListData = CommonLiveData<List<FarmsVRInfoRsp>>()

    //首页 - 最新上架
    var currentPageNum = 1
    /**
     * currentPageNum holds the page last requested, and newListData receives only that page's
     * response, not a list gathered across pages.
     */
    val newListData = CommonLiveData<NewListRsp>()

    //申请成为农夫
    val applyFarmerData = CommonLiveData<Any>()


    fun getIndexData() {
        superLaunchRequest(indexData) {
            repository.getIndexData()
        }
    }

    fun getOneProductList() {
        superLaunchRequest(oneProductData) {
            repository.getOneProductList()
        }
    }

    fun getStarList() {
        superLaunchRequest(starListData) {
            repository.getStarList()
        }
    }

    fun get100KFarmsInfo(tips: String) {
        superLaunchLoading(farms100KInfoData, tips) {
            repository.get100KFarmsInfo()
        }
    }

    fun getFarmsLiveInfo(type: Int) {
        superLaunchRequest(farmsLiveInfoData) {
            repository.getFarmsLive(type)
        }
    }

    /**
     * farmsId must be set before this call; when it is null, no request starts and a toast is
     * shown instead.
     */
    fun getFarmsLiveDetails(tips: String) {
        farmsId?.let {
            superLaunchLoading(farmsLiveDetailsData, tips) {
                repository.getFarmsLiveDetails(it)
            }
        } ?: showToast("获取参数失败")
    }

    fun getFarmsVRList() {
        superLaunchRequest(farmsVRListData) {
            repository.getFarmsVRList()
        }
    }

    private fun getNewList(currentPage: Int) {
        superLaunchRequest(newListData) {
            repository.getNewList(currentPage)
        }
    }

    fun refreshNewList() {
        currentPageNum = 1
        getNewList(currentPageNum)
    }

    /**
     * The page number is raised before fetching, so after a refresh (page 1) the first load-more
     * asks for page 2; it is not lowered again if that request fails.
     */
    fun loadMoreNewList() {
        currentPageNum++
        getNewList(currentPageNum)
    }

    /**
     * The inherited userId and jwt holders are read inside the request block, so their values at
     * the moment it runs are the ones sent.
     */
    fun applyFarmer(tips: String) {
        superLaunchLoading(applyFarmerData, tips) {
            repository.applyFarmer(userId.value, jwt.value)
        }
    }
}

/*
 * Loads a farmer's total record, a bonus list filtered by type and a weekly reward list, and
 * publishes each through its own CommonLiveData. Both lists page with one counter: the refresh
 * methods reset it to 1 and request that page, and the load-more methods advance it and request
 * the next.
 */
package com.bravavan.farmer100k.home.vm

import android.app.Application

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.home.data.BonusListRsp
import com.bravavan.farmer100k.home.data.FarmerTotalRecordRsp
import com.bravavan.farmer100k.home.data.HomeRepository
import com.bravavan.farmer100k.home.data.WeekRewardRsp

import common.base.mvvm.livedata.CommonLiveData

class WeeklyRewardVM(application: Application) :
    BaseWorkVM<HomeRepository>(application) {
    private val farmerTotalRecordData = CommonLiveData<FarmerTotalRecordRsp>()
    fun getFarmerTotalRecordData() = this.farmerTotalRecordData
    fun getFarmerTotalRecord() {
        superLaunchRequest(this.farmerTotalRecordData){
            repository.getFarmerTotalRecord()
        }
    }


    // Page counter shared by the bonus list and the weekly reward list
    var currentPageNum: Int = 1
    private val bonusListData = CommonLiveData<BonusListRsp>()
    fun getBonusListData() = this.bonusListData
    private fun getBonusList(type: Int, currentPage: Int) {
        superLaunchRequest(this.bonusListData){
            repository.getBonusList(type, currentPage)
        }
    }
    /**
     * The type is passed straight to the repository and is not stored, so loadMoreBonusList must
     * be given the same type to continue the same list.
     */
    fun refreshBonusList(type: Int) {
        currentPageNum = 1
        getBonusList(type, currentPageNum)
    }
    /**
     * The counter is incremented before the request, so after a refresh loads page 1, two calls
     * request pages 2 and 3.
     */
    fun loadMoreBonusList(type: Int) {
        currentPageNum++
        getBonusList(type, currentPageNum)
    }

    private val weekRewardListData = CommonLiveData<WeekRewardRsp>()
    fun getWeekRewardListData() = this.weekRewardListData
    private fun getWeekRewardList(currentPage: Int) {
        superLaunchRequest(this.weekRewardListData){
            // Unlike the bonus list, this request also sends userId and jwt along with the page.
            repository.getWalletRewardList(userId.value, jwt.value, currentPage)
        }
    }
    fun refreshWeekRewardList() {
        currentPageNum = 1
        getWeekRewardList( currentPageNum)
    }
    fun loadMoreWeekRewardList() {
        currentPageNum++
        getWeekRewardList( currentPageNum)
    }
}

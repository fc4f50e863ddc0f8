/*
 * Shows a profile screen for the current user and sends taps on its rows to other screens.
 * lazyLoad checks login through meVM. When logged in, it starts getMeData, and the result comes
 * back through the meVM.userData observer into showUserInfo. When logged out, it resets every
 * field to placeholder values. Logout, pull-to-refresh and a shared updateUserInfo value of 1 all
 * run lazyLoad again. Most rows open their screen only when checkLogin passes and open the login
 * screen otherwise; about us, my farm and contact us always open directly.
 */
package com.bravavan.farmer100k.me.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.me.data.UserInfoRsp
import com.bravavan.farmer100k.me.vm.MeVM
import common.base.annotation.BindViewModel
import common.base.ext.Toasts.toast
import common.base.ext.gone
import common.base.ext.invisible
import common.base.ext.visible
import common.base.util.LogUtil
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : LazyLoadFragment() {
    companion object {
        const val TAG = "MeFragment"
    }

    // Set through the @BindViewModel annotation rather than in this class; because it is lateinit,
    // reading it before it is set throws UninitializedPropertyAccessException.
    @BindViewModel
    lateinit var meVM: MeVM

    override fun initView() {
        backBtn.gone()
        titleText.setText(R.string.xl_me)
    }

    override fun initListener() {
        super.initListener()
        // Does something only when logged out; a logged-in tap on the name does nothing.
        userName.setOnClickListener {
            if (!meVM.checkLogin()) {
                LoginActivity.starter(requireContext())
            }
        }
        myWallet.setOnClickListener {
            if (meVM.checkLogin()) {
                MyWalletActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        storeOrder.setOnClickListener {
            if (meVM.checkLogin()) {
                StoreOrderActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        inviteFriends.setOnClickListener {
            if (meVM.checkLogin()) {
                InviteFriendsActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        securityCenter.setOnClickListener {
            if (meVM.checkLogin()) {
                SecurityCenterActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        // The stored token is cleared first and lazyLoad then runs, so the screen is redrawn for
        // the new login state before the login screen is opened over it.
        logout.setOnClickListener {
            meVM.cleanJWT()
            lazyLoad()
            LoginActivity.starter(requireContext())
        }
        // This row and the two after it skip the login check, unlike the other rows.
        aboutUs.setOnClickListener {
            AboutUsActivity.starter(requireContext())
        }
        myFarmer.setOnClickListener {
            MyFarmOrderActivity.starter(requireActivity())
        }
        swipe.setOnRefreshListener {
            lazyLoad()
        }
        baseQuestion.setOnClickListener {
            if (meVM.checkLogin()) {
                CommonProblemActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        // This row, userNameBox and headImg all open the same settings screen and pass the avatar
        // value. That value is null if userData has not received data yet.
        basicSetting.setOnClickListener {
            if (meVM.checkLogin()) {
                BasicSettingActivity.starter(requireActivity(), meVM.userData.value?.head)
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        accountTotal.setOnClickListener {
            if (meVM.checkLogin()) {
                MyWalletActivity.starter(requireContext())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        userNameBox.setOnClickListener {
            if (meVM.checkLogin()) {
                BasicSettingActivity.starter(requireActivity(), meVM.userData.value?.head)
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        headImg.setOnClickListener {
            if (meVM.checkLogin()) {
                BasicSettingActivity.starter(requireActivity(), meVM.userData.value?.head)
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        myTeamBox.setOnClickListener {
            if (meVM.checkLogin()) {
                PromotionDetailsActivity.starter(requireActivity())
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        // Needs the loaded user record, not just a login. If the request has not delivered a value
        // yet, only a toast is shown and nothing opens.
        vipLevel.setOnClickListener {
            if (meVM.checkLogin()) {
                val userInfo = meVM.userData.value
                if (userInfo == null) {
                    toast("个人信息为空")
                    return@setOnClickListener
                }
                MyLevelActivity.starter(requireActivity(), userInfo)
            } else {
                LoginActivity.starter(requireContext())
            }
        }
        contactUs.setOnClickListener {
            ContactUsActivity.starter(requireContext())
        }
    }

    // The logged-in branch only starts the request. The text and images are filled later by
    // showUserInfo through the userData observer, and the spinner is stopped by onComplete.
    override fun lazyLoad() {
        LogUtil.e("MeFragment", TAG)
        if (meVM.checkLogin()) {
            meVM.getMeData()
            logout.visible()
        } else {
            userName.text = "未登录,请先登录"
            vipFlag.invisible()
            vipLevel.invisible()
            vipLevelWord.invisible()
            logout.gone()
            userSignature.text = ""
            myTeam.text = "0"
            profitText.text = "0"
            userAmount.text = "0"
            headImg.setImageResource(R.drawable.xl_place_holder_circle_shape)
            // No request runs here, so nothing else stops a pull-to-refresh spinner.
            swipe.isRefreshing = false
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // A successful result with null data leaves the views as they were. A failure shows the
        // message it carries, or a fixed text when that message is null.
        quickObserve(meVM.userData) {
            onSuccess {
                if (it != null) {
                    showUserInfo(it)
                }
            }
            onFailure {
                toast(it ?: "获取个人信息失败")
            }
            onException {
                toast("获取个人信息异常")
            }
            // Stops the pull-to-refresh spinner after success, failure or exception alike (the
            // logged-out branch of lazyLoad stops it itself).
            onComplete {
                swipe.isRefreshing = false
            }
        }

        // The value is reached through the MeVM class rather than the meVM instance, so code
        // holding no instance can post 1 to make this fragment reload. Any other value is only
        // logged.
        MeVM.updateUserInfo.observe(this) {
            LogUtil.e("GXL_HUDIAO", "updateUserInfo-->$it")
            if (it == 1) {
                lazyLoad()
            }
        }
    }

    // vipLevel and vipLevelWord are made visible again here because the logged-out branch of
    // lazyLoad hid them. is_vip equal to 1 shows the flag and one icon; every other value, 0 or
    // anything else, hides the flag and uses the other icon.
    fun showUserInfo(info: UserInfoRsp) {
        vipLevel.visible()
        vipLevelWord.visible()
        if (info.is_vip == 1) {
            vipFlag.visible()
            vipLevel.setImageResource(R.drawable.xl_vip)
        } else {
            vipFlag.gone()
            vipLevel.setImageResource(R.drawable.xl_vip_hl)
        }
        userName.text = info.nickname
        userSignature.text = info.autograph
        myTeam.text = info.invite_num.toString()
        profitText.text = info.profit.toString()
        userAmount.text = info.amonut.toString()
        loadCircleImage(info.head, headImg)
    }

    // url is Any? so any model Glide accepts can be passed. A null or failing load ends on the
    // same circular placeholder. requireView ties the request to the fragment's view and throws if
    // that view does not exist. DiskCacheStrategy.ALL keeps both the source image and the
    // circle-cropped result on disk.
    private fun loadCircleImage(url: Any?, imageView: ImageView) {
        Glide.with(requireView())
            .load(url)
            .placeholder(R.drawable.xl_place_holder_circle_shape)
            .error(R.drawable.xl_place_holder_circle_shape)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(imageView)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }
}

/*
 * Shows the signed-in user's membership level: the user record passed in the launch intent fills
 * the header, and the level list and task status fetched through MeVM fill the rest. starter puts
 * a UserInfoRsp under USER_INFO, and initView reads it back into meVM.userInfo. That field is the
 * state shared with matchLevel, which runs when myLevelData succeeds. matchLevel finds the user's
 * entry in the list, writes the growth, progress and task texts, and picks one of five colour
 * themes. taskStatusData separately sets the finished or unfinished label.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.data.MemberLevelRsp
import com.bravavan.farmer100k.me.data.TaskStatusRsp
import com.bravavan.farmer100k.me.data.UserInfoRsp
import com.bravavan.farmer100k.me.vm.MeVM

import common.base.annotation.BindViewModel
import common.base.util.LogUtil
import common.base.util.toast

class MyLevelActivity : BaseUIActivity() {

    /**
     * The view model holds userInfo across callbacks, so matchLevel works from this object rather
     * than from a parameter.
     */
    @BindViewModel
    lateinit var meVM: MeVM

    override fun getTitleId(): Int {
        return R.string.xl_my_level
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_my_level
    }

    override fun initView() {
        super.initView()

        // This is null when the activity is started without the extra written by starter.
        meVM.userInfo = intent.getParcelableExtra(
            USER_INFO,
        )
        // Fills only the fields that come straight from the intent; level-specific texts wait for
        // the level list.
        meVM.userInfo?.apply {
            showUserLevelInfo(this)
        }
        // When the extra is missing, the level list is still requested in initData, but matchLevel
        // returns at once, so the screen keeps its layout defaults.
        meVM.userInfo ?: run {
            toast("获取个人等级信息失败")
        }
    }

    private fun showUserLevelInfo(userInfo: UserInfoRsp) {
        // head is passed to Glide untyped, so whatever model the field holds is loaded as is.
        val head = userInfo.head
        findViewById<ImageView>(R.id.userHead).run {
            loadCircleImage(head, this)
        }
        findViewById<TextView>(R.id.userName).text = userInfo.nickname
        // This is a first value only; matchLevel replaces it with the name from the matched level
        // list entry.
        findViewById<TextView>(R.id.levelName).text = userInfo.level_name
        findViewById<TextView>(R.id.updateHint).text = userInfo.level_privileges
        findViewById<TextView>(R.id.nextLevelHint).text = userInfo.netx_level_privileges
    }

    /**
     * The same circle shape is shown while loading and when loading fails. DiskCacheStrategy.ALL
     * keeps both the source data and the circle-cropped result on disk.
     */
    private fun loadCircleImage(url: Any?, imageView: ImageView) {
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.xl_place_holder_circle_shape)
            .error(R.drawable.xl_place_holder_circle_shape)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(imageView)
    }

    override fun initData() {
        super.initData()
        // Both requests only start loading. Their results are applied in dataObserver through
        // myLevelData and taskStatusData. The string is the loading message shown while the
        // list is fetched.
        meVM.getLevelList("获取信息中...")
        meVM.getTaskStatus()
    }

    override fun dataObserver() {
        super.dataObserver()
        // A success whose body is null leaves the screen unchanged. A failure shows the server
        // message, or a default when the message is null.
        meVM.myLevelData.quickObserve {
            onSuccess {
                it?.let {
                    matchLevel(it)
                }
            }
            onFailure {
                toast(it ?: "获取等级信息失败")
            }
            onException {
                toast("获取等级信息异常")
            }

        }
        // Only success is handled here, so a failed task status request leaves taskState at its
        // layout text.
        meVM.taskStatusData.quickObserve {
            onSuccess {
                it?.apply {
                    showTaskStatus(it)
                }
            }
        }
    }

    private fun showTaskStatus(status: TaskStatusRsp) {
        // Only the value 1 counts as finished; 0 or any other value shows unfinished.
        if(status.is_finish == 1) {
            findViewById<TextView>(R.id.taskState).text = "已完成"
        }else {
            findViewById<TextView>(R.id.taskState).text = "未完成"
        }
    }

    /**
     * Takes the first entry whose level equals the user's level, so duplicates after it are
     * ignored.
     */
    private fun matchLevel(list: List<MemberLevelRsp>) {
        meVM.userInfo?.let {
            var userLevel: MemberLevelRsp? = null
            for (item in list) {
                if (item.level == meVM.userInfo?.level) {
                    userLevel = item
                    break
                }
            }
            // If no entry matches, none of the level views, progress bar or theme are touched.
            if(userLevel == null){
                return
            }
            // gold_point is appended as its string form, so 120.5 against a max of 200 reads
            // "成长值120.5/200".
            findViewById<TextView>(R.id.growthValue).text =
                "成长值" + meVM.userInfo?.gold_point + "/" + userLevel.max_point

            // Scaling by 100 before the integer division gives a whole percentage. For example,
            // 120.5 gives 12050, and 12050 / 200 gives 60. A max_point of 0 would throw
            // ArithmeticException here.
            var progress = (((meVM.userInfo?.gold_point ?: 0.0) * 100).toInt() / userLevel.max_point)
            LogUtil.e("GXL_progress", "progress=$progress")
            // The result is clamped to 0..100, so points above max_point fill the bar rather than
            // overflowing it.
            if (progress < 0) {
                progress = 0
            }
            if (progress > 100) {
                progress = 100
            }
            findViewById<ProgressBar>(R.id.progressBar).progress = progress
            // This overwrites the name set from the intent with the one from the level list.
            findViewById<TextView>(R.id.levelName).text = userLevel.level_name
            // userInfo.rebate_condition is what the user still has to spend for the level's task,
            // so this reads "spent/target…still to spend", e.g. target 100 with 70 left gives
            // "30/100…70元".
            findViewById<TextView>(R.id.taskHint).text =
                (userLevel.rebate_condition - meVM.userInfo!!.rebate_condition).toString() + "/${userLevel.rebate_condition}距离完成任务还差${meVM.userInfo!!.rebate_condition}元"

            // The theme is chosen by the level string. For example, "4" gives gold and "7" gives
            // the same theme as "6". "1", "2" and any unlisted value fall to bronze.
            when (userLevel.level) {
                "3" -> {
                    showSilverStyle()
                }
                "4" -> {
                    showGoldStyle()
                }
                "5" -> {
                    showPlatinumStyle()
                }
                "6", "7" -> {
                    showMasonryStyle()
                }
                else -> {
                    showBronzeStyle()
                }
            }
        }
    }

    /**
     * Each theme function restyles the same nine views and differs only in the drawable and colour
     * resources. A new level needs a branch above and a full matching set of resources.
     */
    private fun showBronzeStyle() {

        findViewById<View>(R.id.levelGuideColor).setBackgroundResource(R.drawable.xl_level_bronze_top_gradient)
        findViewById<LinearLayout>(R.id.levelLogo).setBackgroundResource(R.drawable.xl_level_bronze_logo)
        findViewById<TextView>(R.id.userName).setTextColor(resources.getColor(R.color.xl_level_bronze_text))
        // The progress drawable is replaced for each theme. AppCompatResources resolves it with
        // compat support for vector and tinted drawables.
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
            AppCompatResources.getDrawable(this, R.drawable.xl_progress_level_bronze)
        findViewById<TextView>(R.id.growthValue).setTextColor(resources.getColor(R.color.xl_level_bronze_text))
        findViewById<TextView>(R.id.levelName).setTextColor(resources.getColor(R.color.xl_level_bronze_text))
        findViewById<LinearLayout>(R.id.taskBox).setBackgroundResource(R.drawable.xl_level_bronze_bottom_gradient)
        findViewById<TextView>(R.id.taskHint).setTextColor(resources.getColor(R.color.xl_level_bronze_text))
        findViewById<TextView>(R.id.taskState).setTextColor(resources.getColor(R.color.xl_level_bronze_text))
    }

    private fun showSilverStyle() {
        findViewById<View>(R.id.levelGuideColor).setBackgroundResource(R.drawable.xl_level_silver_top_gradient)
        findViewById<LinearLayout>(R.id.levelLogo).setBackgroundResource(R.drawable.xl_level_silver_logo)
        findViewById<TextView>(R.id.userName).setTextColor(resources.getColor(R.color.xl_level_silver_text))
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
            AppCompatResources.getDrawable(this, R.drawable.xl_progress_level_silver)
        findViewById<TextView>(R.id.growthValue).setTextColor(resources.getColor(R.color.xl_level_silver_text))
        findViewById<TextView>(R.id.levelName).setTextColor(resources.getColor(R.color.xl_level_silver_text))
        findViewById<LinearLayout>(R.id.taskBox).setBackgroundResource(R.drawable.xl_level_silver_bottom_gradient)
        findViewById<TextView>(R.id.taskHint).setTextColor(resources.getColor(R.color.xl_level_silver_text))
        findViewById<TextView>(R.id.taskState).setTextColor(resources.getColor(R.color.xl_level_silver_text))

    }

    private fun showGoldStyle() {
        findViewById<View>(R.id.levelGuideColor).setBackgroundResource(R.drawable.xl_level_gold_top_gradient)
        findViewById<LinearLayout>(R.id.levelLogo).setBackgroundResource(R.drawable.xl_level_gold_logo)
        findViewById<TextView>(R.id.userName).setTextColor(resources.getColor(R.color.xl_level_gold_text))
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
            AppCompatResources.getDrawable(this, R.drawable.xl_progress_level_gold)
        findViewById<TextView>(R.id.growthValue).setTextColor(resources.getColor(R.color.xl_level_gold_text))
        findViewById<TextView>(R.id.levelName).setTextColor(resources.getColor(R.color.xl_level_gold_text))
        findViewById<LinearLayout>(R.id.taskBox).setBackgroundResource(R.drawable.xl_level_gold_bottom_gradient)
        findViewById<TextView>(R.id.taskHint).setTextColor(resources.getColor(R.color.xl_level_gold_text))
        findViewById<TextView>(R.id.taskState).setTextColor(resources.getColor(R.color.xl_level_gold_text))
    }

    private fun showPlatinumStyle() {
        findViewById<View>(R.id.levelGuideColor).setBackgroundResource(R.drawable.xl_level_platinum_top_gradient)
        findViewById<LinearLayout>(R.id.levelLogo).setBackgroundResource(R.drawable.xl_level_platinum_logo)
        findViewById<TextView>(R.id.userName).setTextColor(resources.getColor(R.color.xl_level_platinum_text))
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
            AppCompatResources.getDrawable(this, R.drawable.xl_progress_level_platinum)
        findViewById<TextView>(R.id.growthValue).setTextColor(resources.getColor(R.color.xl_level_platinum_text))
        findViewById<TextView>(R.id.levelName).setTextColor(resources.getColor(R.color.xl_level_platinum_text))
        findViewById<LinearLayout>(R.id.taskBox).setBackgroundResource(R.drawable.xl_level_platinum_bottom_gradient)
        findViewById<TextView>(R.id.taskHint).setTextColor(resources.getColor(R.color.xl_level_platinum_text))
        findViewById<TextView>(R.id.taskState).setTextColor(resources.getColor(R.color.xl_level_platinum_text))
    }

    private fun showMasonryStyle() {
        findViewById<View>(R.id.levelGuideColor).setBackgroundResource(R.drawable.xl_level_masonry_top_gradient)
        findViewById<LinearLayout>(R.id.levelLogo).setBackgroundResource(R.drawable.xl_level_masonry_logo)
        findViewById<TextView>(R.id.userName).setTextColor(resources.getColor(R.color.xl_level_masonry_text))
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
            AppCompatResources.getDrawable(this, R.drawable.xl_progress_level_masonry)
        findViewById<TextView>(R.id.growthValue).setTextColor(resources.getColor(R.color.xl_level_masonry_text))
        findViewById<TextView>(R.id.levelName).setTextColor(resources.getColor(R.color.xl_level_masonry_text))
        findViewById<LinearLayout>(R.id.taskBox).setBackgroundResource(R.drawable.xl_level_masonry_bottom_gradient)
        findViewById<TextView>(R.id.taskHint).setTextColor(resources.getColor(R.color.xl_level_masonry_text))
        findViewById<TextView>(R.id.taskState).setTextColor(resources.getColor(R.color.xl_level_masonry_text))
    }


    /**
     * USER_INFO is the single key shared by starter and initView, so renaming it in one place
     * breaks the hand-off.
     */
    companion object {
        const val USER_INFO = "userInfo"
        const val TAG = "MyLevelActivity"
        /**
         * rsp travels as a Parcelable extra, so the activity receives a separate unparcelled
         * instance rather than the caller's object.
         */
        fun starter(ctx: Context, rsp: UserInfoRsp) {
            ctx.startActivity(Intent(ctx, MyLevelActivity::class.java).apply {
                putExtra(USER_INFO, rsp)
            })
        }
    }


}

/*
 * Runs an in-app update through the AllenVersionChecker library, with this app's own dialogs in
 * place of the library's. upApp packs a server update result into UIData and starts a
 * download-only mission with the Context held by this per-context singleton. The version dialog
 * reads the forced-update flag back from UIData's versionBundle to decide whether it can be
 * dismissed. The downloading dialog can never be dismissed, and updateUI refreshes it as progress
 * arrives.
 */
package com.bravavan.farmer100k.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseDialog

import common.base.ext.gone
import common.base.ext.visible
import common.base.util.LogUtil
import common.base.util.ToastUtil

class UpDateAppUtil(private val context: Context){

    companion object{
        @Volatile
        var instance: UpDateAppUtil? = null
        /**
         * Double-checked locking on the volatile field. A caller with another context gets a new
         * instance, so the dialogs belong to the screen that asks (an earlier one may be gone).
         */
        fun getInstance(context: Context): UpDateAppUtil{
            // The check compares by identity, so a different Context object always gets a new
            // instance. On the first call the null instance yields a null context, which differs
            // from any caller's context.
            if(instance?.context !== context){
                synchronized(UpDateAppUtil::class) {
                    if (instance?.context !== context) {
                        instance = UpDateAppUtil(context)
                    }
                }
            }
            // The instance is non-null here, because it either matched the caller's context or was
            // just assigned inside the lock.
            return instance!!
        }
    }

    /**
     * The two inner listener classes supply the dialogs. executeMission uses the Context stored in
     * this instance, not one passed per call.
     */
    fun upApp(app: UpDataResult){
        LogUtil.e("GXL_TEST", "app="+app)
        AllenVersionChecker
            .getInstance()
            .downloadOnly(createUIData(app))
            .setRunOnForegroundService(true)
            .setShowNotification(false)
            .setShowDownloadingDialog(true)
            .setForceRedownload(true)
            .setCustomVersionDialogListener(CreateCustomVersionDialog())
            .setCustomDownloadingDialogListener(CreateCustomDownloadDialog())
            .executeMission(context)
    }

    /**
     * versionName and isUpgrade go into versionBundle under keys that CreateCustomVersionDialog
     * reads back by the same strings, so the keys must stay in step. versionCode is not copied.
     */
    private fun createUIData(app: UpDataResult): UIData {
        val uiData = UIData.create()
        uiData.setTitle("发现新版本")
        uiData.setDownloadUrl(app.url)
        uiData.setContent(app.desc)
        uiData.versionBundle.putString("versionName", app.versionName)
        uiData.versionBundle.putInt("isUpgrade", app.isUpgrade)//1表示强制更新，0表示不是强制更新
        return uiData
    }

    inner class CreateCustomVersionDialog : CustomVersionDialogListener {
        override fun getCustomVersionDialog(context: Context?, uiData: UIData?): Dialog {
            val dialog = BaseDialog(context, R.style.BaseDialog, R.layout.dialog_version_explain)
            val dialogWindow = dialog.window
            dialogWindow?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent);//背景透明
                it.setGravity(Gravity.CENTER);//对齐方式
                it.setWindowAnimations(R.style.dialogWindowAnim);//动画
                //设置宽度
                val point = Point()
                it.windowManager.defaultDisplay.getRealSize(point)
                // The width is 66% of the real display width, truncated. For example, a 1080 px
                // wide screen gives 712.8, so the width is 712.
                it.attributes.width = (point.x * 0.66F).toInt()
                //背景阴影值，取值范围0-1，值越大阴影逾大
                it.attributes.dimAmount = 0.3F
            }
            dialog.setCanceledOnTouchOutside(false)//点击周围空白处dialog不消失
            // A null uiData or bundle gives 0, and so does a missing key in a Bundle. In every
            // such case the dialog is treated as an optional update.
            val isForce = uiData?.versionBundle?.getInt("isUpgrade")?:0
            if(isForce == 1){
                dialog.setCancelable(false)//点击回退键dialog不消失
            }else{
                dialog.setCancelable(true)
            }
            //设置版本信息标题
            dialog.findViewById<TextView>(R.id.tv_title).text = uiData?.title
            //设置版本号
            dialog.findViewById<TextView>(R.id.tv_version).text = uiData?.versionBundle?.getString("versionName","v0.0.0")
            //设置版本更新信息
            dialog.findViewById<TextView>(R.id.tv_msg).text = uiData?.content

            // When the update is forced, the close button is hidden, so back and outside taps are
            // the only dismiss paths, and both are disabled above.
            val closeBtn = dialog.findViewById<ImageView>(R.id.close_btn)
            if (isForce == 1) {
                closeBtn.gone()
            }else{
                closeBtn.visible()
            }
            closeBtn.setOnClickListener {
                // On a forced update a tap shows a toast instead of closing. The toast appears
                // only when ContextUtil yields an activity.
                if (isForce == 1) {
                    val activity = ContextUtil.context2Activity(context)
                    activity?.runOnUiThread {
                        ToastUtil.show(
                            context!!,
                            "该版本需要强制升级哦"
                        )
                    }
                }else{
                    dialog.cancel()
                    // On an optional update, closing cancels the dialog and every mission of the
                    // library for this context, so no download follows.
                    AllenVersionChecker.getInstance().cancelAllMission(context)
                }
            }

            return dialog
        }
    }

    inner class CreateCustomDownloadDialog : CustomDownloadingDialogListener {
        /**
         * Called with each progress value. It sets the bar, and it formats the label from the
         * versionchecklib_progress string with progress as its argument. If the dialog is null, it
         * changes nothing.
         */
        override fun updateUI(dialog: Dialog?, progress: Int, uiData: UIData?) {
            val tvProgress = dialog?.findViewById<TextView>(R.id.tv_progress)
            val pb = dialog?.findViewById<ProgressBar>(R.id.pb)
            pb?.progress = progress
            tvProgress?.text = dialog?.context?.getString(R.string.versionchecklib_progress, progress)
        }

        /**
         * Uses the same window setup as the version dialog, but it is never cancelable, so the
         * user cannot back out of a running download.
         */
        override fun getCustomDownloadingDialog(context: Context?, progress: Int, uiData: UIData?): Dialog {
            val dialog = BaseDialog(context, R.style.BaseDialog, R.layout.dialog_download_progress)
            val dialogWindow = dialog.window
            dialogWindow?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent);//背景透明
                it.setGravity(Gravity.CENTER);//对齐方式
                it.setWindowAnimations(R.style.dialogWindowAnim);//动画
                //设置宽度
                val point = Point()
                it.windowManager.defaultDisplay.getRealSize(point);
                it.attributes.width = (point.x*0.66F).toInt();
                //背景阴影值，取值范围0-1，值越大阴影逾大
                it.attributes.dimAmount = 0.3F;
            }
            dialog.setCanceledOnTouchOutside(false)//点击周围空白处dialog不消失
            dialog.setCancelable(false) //点击回退键dialog不消失
            return dialog
        }
    }

    /**
     * Holds the server's update data. Of its fields, createUIData reads url, desc, versionName and
     * isUpgrade, where isUpgrade 1 means a forced update.
     */
    data class UpDataResult(
        //最新版本
        var versionCode: Int ,
        //版本名称
        var versionName: String ,
        //版本更新下载链接
        var url: String ,
        //版本更多描述
        var desc: String,
        //是否强制更新
        var isUpgrade: Int
    )
}

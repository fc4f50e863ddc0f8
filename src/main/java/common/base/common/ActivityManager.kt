/*
 * Keeps a process-wide list of open activities in insertion order, so the newest is last. Adds and
 * removals lock on the class object. finishOtherActivity and popOneActivity re-enter that same
 * lock, which works because JVM monitors are reentrant. finishOtherActivity walks back from the
 * end, finishing and dropping each activity until it reaches one whose simple class name equals
 * cls, so activities opened before that match stay open.
 */
package common.base.common

import android.app.Activity

object ActivityManager {
    private val activityList by lazy {
        ArrayList<Activity>()
    }

    //添加Activity到列表
    fun add(activity: Activity) {
        synchronized(ActivityManager::class.java) {
            if (activityList.contains(activity).not())
                activityList.add(activity)
        }
    }

    //从列表中移除Activity
    fun remove(activity: Activity) {
        synchronized(ActivityManager::class.java) {
            if (activityList.contains(activity))
                activityList.remove(activity)
        }
    }

    //获取最新的Activity
    fun getLastActivity(): Activity? {
        return try {
            // last() throws on an empty list, and that exception becomes null here.
            activityList.last()
        } catch (e: Exception) {
            null
        }
    }

    //关闭其他Activity
    fun finishOtherActivity(cls: String) {
        synchronized(ActivityManager::class.java) {
            do {
                val activity = getLastActivity() ?: break
                val shortName = activity.javaClass.simpleName
                if (cls != shortName) popOneActivity(activity)
                else break
            } while (activityList.size > 0)
        }
    }

    //关闭单个Activity
    fun popOneActivity(activity: Activity?) {
        synchronized(ActivityManager::class.java) {
            activity?.run {
                this.finish()
                remove(this)
            }
        }
    }

    //退出所有Activity
    fun finishAll() {
        synchronized(ActivityManager::class.java) {
            for (activity in activityList) activity.finish()
        }

    }
}

/*
 * Reads the running app's own version code and version name from the package manager. If the
 * package lookup throws NameNotFoundException, it prints the error and returns 0 or an empty
 * string.
 */
package common.base.util

import android.content.Context
import android.content.pm.PackageManager

object AppInfoUtils {

    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // The int versionCode field is read, and flag 0 is passed because only the version
            // fields are needed.
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    fun getVerName(context: Context): String {
        var verName = ""
        try {
            verName = context.packageManager.getPackageInfo(
                context.packageName, 0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }
}

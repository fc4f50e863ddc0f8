/*
 * Passes a message to logd only while KtArmor.printLog is true.
 */
package common.base.util

import common.base.KtArmor
import common.base.ext.logd

object PrintLog {

    fun log(msg: String) {
        if (KtArmor.printLog) {
            msg.logd()
        }
    }
}

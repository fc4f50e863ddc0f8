package common.base.bean

/**
 * A server response as the framework reads it: success flag, data and message.
 */
interface KResponse<out T> {
    fun isSuccess(): Boolean

    fun getKData(): T

    fun getKMessage(): String?
}

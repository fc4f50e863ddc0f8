/*
 * Immutable message carrying text or a string resource id, tagged by SharedType.
 */
package common.base.bean

data class SharedData(
        val msg: String = "",
        val strRes: Int = 0,
        val type: SharedType = SharedType.RESOURCE
)

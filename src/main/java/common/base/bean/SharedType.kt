/*
 * Categories a SharedData message can carry, including separate values for showing and hiding
 * loading.
 */
package common.base.bean

enum class SharedType {
    ERROR, SHOW_LOADING, HIDE_LOADING, RESOURCE, TOAST, EMPTY
}

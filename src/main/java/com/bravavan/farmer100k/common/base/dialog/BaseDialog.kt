package com.bravavan.farmer100k.common.base.dialog

import android.app.Dialog
import android.content.Context
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

/**
 * A dialog whose content is set at construction, so its views can be looked up before show().
 */
class BaseDialog(context: Context?, @StyleRes themeResId: Int, @LayoutRes layoutResId: Int) :
    Dialog(context!!, themeResId) {

    init {
        setContentView(layoutResId)
    }
}

package common.base.annotation

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * desc  : 绑定viewmodel
 */
@MustBeDocumented
@Retention(RUNTIME)
@Target(FIELD)
annotation class BindViewModel

package common.base.annotation

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS

/**
 * desc  : 关联urls
 */
@MustBeDocumented
@Retention(RUNTIME)
@Target(CLASS)
annotation class BindUrls(vararg val values: String)

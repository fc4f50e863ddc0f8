package common.base.annotation

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.AnnotationTarget.FIELD

/**
 * 域名注解
 * @param value
 */
@MustBeDocumented
@Retention(RUNTIME)
@Target(FIELD, CLASS)
annotation class BaseUrl(val value: String)

/*
 * Reflection helpers: getClass returns the first type argument of an object's generic superclass,
 * so an instance of Foo : Base<Bar> yields Bar.
 */
package common.base.common

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

object Clazz {
    fun <T> getClass(t: Any): Class<T> {
        return (t.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    fun <T> getFieldClazz(field: Field): Class<T> {
        return field.genericType as Class<T>
    }
}

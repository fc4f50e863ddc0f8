/*
 * Keeps one typed value in a private SharedPreferences file, read and written through value or as
 * a property delegate whose getValue and setValue both forward to value. Reads pick the getter by
 * the runtime type of default and writes pick the putter by the type of the new value, so a null
 * default or an unlisted type throws IllegalArgumentException.
 */
package common.base.util

import android.content.Context
import common.base.KtArmor
import kotlin.reflect.KProperty

/**
 * A value kept in the app's SharedPreferences under [key]; a holder (.value) or a property
 * delegate. T is String, Boolean, Int, Long or Float.
 */
class Preference<T>(private val key: String, private val default: T) {

    /**
     * The preferences are fetched again on every access, so KtArmor.context must be set before the
     * first read or write.
     */
    private val prefs get() = KtArmor.context.getSharedPreferences("ktarmor_preference", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = with(prefs) {
            when (default) {
                is String -> getString(key, default)
                is Boolean -> getBoolean(key, default)
                is Int -> getInt(key, default)
                is Long -> getLong(key, default)
                is Float -> getFloat(key, default)
                else -> throw IllegalArgumentException("unsupported preference type")
            } as T
        }
        set(value) = with(prefs.edit()) {
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("unsupported preference type")
            }.apply()
        }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    override fun toString() = value.toString()
}

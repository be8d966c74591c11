/*
 * Reads Serializable and Parcelable values from a Bundle, using the typed getters on API 33
 * (Tiramisu) and later and the deprecated untyped getters with a cast on older versions. The
 * nullable variants return null when the key is absent or holds another type. The Extra variants
 * require both the bundle and the value, and throw instead of returning null.
 */
package ru.galrivio.prayertimes.internal.notifications.presentation.util

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Serializable> Bundle.serializable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }
}

inline fun <reified T : Serializable> Bundle?.serializableExtra(key: String): T {
    requireNotNull(this)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getSerializable(key, T::class.java))
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        getSerializable(key) as T
    }
}

inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
}

inline fun <reified T : Parcelable> Bundle?.parcelableExtra(key: String): T {
    requireNotNull(this)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        requireNotNull(getParcelable(key, T::class.java))
    } else {
        // The value is fetched as a plain Parcelable and then cast to the reified T, so a missing
        // or wrongly typed entry fails at this cast rather than at requireNotNull.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        getParcelable<Parcelable>(key) as T
    }
}

/*
 * Reads Serializable and Parcelable values from a Bundle by reified type. It uses the typed
 * getters from API 33 (TIRAMISU) and the deprecated untyped getters below that. The Extra variants
 * throw instead of returning null.
 */
package ru.galrivio.prayertimes.internal.presentation.util

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

internal inline fun <reified T : Serializable> Bundle.serializable(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, T::class.java)
    } else {
        // The safe cast turns a missing or wrongly typed value into null.
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }

/**
 * A null bundle throws IllegalArgumentException, and so does a missing key on API 33 and above;
 * older versions fail at the cast instead.
 */
internal inline fun <reified T : Serializable> Bundle?.serializableExtra(key: String): T = requireNotNull(this)
    .let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireNotNull(getSerializable(key, T::class.java))
        } else {
            @Suppress("DEPRECATION")
            getSerializable(key) as T
        }
    }

internal inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }

internal inline fun <reified T : Parcelable> Bundle?.parcelableExtra(key: String): T = requireNotNull(this)
    .let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireNotNull(getParcelable(key, T::class.java))
        } else {
            @Suppress("DEPRECATION")
            getParcelable<Parcelable>(key) as T
        }
    }

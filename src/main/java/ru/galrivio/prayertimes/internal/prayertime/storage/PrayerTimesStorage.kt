/*
 * Persists simple key-value settings and JSON-encoded objects in one app-wide preferences
 * DataStore, exposing each read as a Flow that emits again whenever the stored preferences change.
 * getDataStore hands out the shared store, which PrayerTimesStorage wraps, and writes run as
 * suspending edits.
 */
package ru.galrivio.prayertimes.internal.prayertime.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.reflect.KClass

/**
 * One preferences DataStore for the app: DataStore allows a single active instance per file.
 */
private val Context.prayerTimesDataStore by preferencesDataStore(name = "prayer_times")

fun Context.getDataStore(): DataStore<Preferences> = prayerTimesDataStore

class PrayerTimesStorage(
    private val dataStore: DataStore<Preferences>,
) {
    private val gson = Gson()

    /**
     * Emits the default whenever the key is absent, including after removeValue, so a null default
     * makes the Flow emit null.
     */
    fun <T> getValue(
        key: Preferences.Key<T>,
        default: T?,
    ): Flow<T?> = dataStore.data.map { it[key] ?: default }

    suspend fun <T>setValue(
        key: Preferences.Key<T>,
        value: T,
    ) {
        dataStore.edit { it[key] = value }
    }

    // Stores the value serialized to JSON
    suspend fun setObject(
        key: Preferences.Key<String>,
        value: Any,
    ) {
        // Gson encodes the runtime class of value, so reads must pass a Type or class matching
        // that shape.
        dataStore.edit { it[key] = gson.toJson(value) }
    }

    /**
     * A Type lets Gson rebuild generic values such as lists, whose element type a plain class
     * cannot carry; an absent key emits null.
     */
    fun <T> getObject(
        key: Preferences.Key<String>,
        type: Type,
    ): Flow<T?> = dataStore.data.map { it[key]?.let { json -> gson.fromJson<T>(json, type) } }

    fun <T : Any> getObject(
        key: Preferences.Key<String>,
        klass: KClass<in T>,
    ): Flow<T?> = dataStore.data.map { it[key]?.let { json -> gson.fromJson<T>(json, klass.java as Type) } }

    suspend fun <T>removeValue(key: Preferences.Key<T>) {
        dataStore.edit { it.remove(key) }
    }
}

/*
 * Keeps the user's choice of which prayer times are shown, as a list of time-name and shown-flag
 * pairs. get() loads the list once from the preferences storage and then caches it in memory. If
 * nothing is stored yet, it first moves the old SharedPreferences flags into storage. It then adds
 * any newer time names as hidden. set() replaces the cache and writes a map to storage. get()
 * blocks the calling thread while it loads.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage
import ru.galrivio.prayertimes.internal.prayertime.util.selectorByTimeName

/**
 * Репозиторий для настройки показа намазов в приложении
 *
 * @param timeIsVisibleStorage stub для совместимости с версиями < 2.13.0
 * @param storage хранилище для сохранения настройки
 */
class TimesVisibleRepository(
    private val timeIsVisibleStorage: SharedPreferences,
    private val storage: PrayerTimesStorage
) {

    companion object {
        /**
         * Stores the whole visibility setting under one key, as an object serialized as a map from
         * time name to flag.
         */
        private val TIMES_IS_VISIBLE_KEY = stringPreferencesKey("times_of_visibility_key")
    }

    /**
     * Completes on the IO dispatcher with the preferences instance already passed in.
     */
    private val legacyPreferences: Deferred<SharedPreferences> =
        CoroutineScope(Dispatchers.IO).async { timeIsVisibleStorage }

    /**
     * Blocks the caller until the deferred above completes. Every legacy flag read goes through
     * here.
     */
    private fun getLegacyPreferences(): SharedPreferences {
        return runBlocking { legacyPreferences.await() }
    }

    /**
     * Null means not loaded yet. The first get() fills it, and set() overwrites it.
     */
    private var timesVisible: List<Pair<TimeNames, Boolean>>? = null

    /**
     * Получение настроек для показа времени в приложении
     */
    @Synchronized
    fun get(): List<Pair<TimeNames, Boolean>> {
        val result = timesVisible ?: run {
            val timesVisible = runBlocking {
                // first() takes the currently stored value. A null result means nothing was saved
                // yet, which triggers the legacy migration.
                storage.getObject<Map<TimeNames, Boolean>>(
                    TIMES_IS_VISIBLE_KEY,
                    object : TypeToken<Map<TimeNames, Boolean>>() {}.type
                ).first()
            }?.toList()?.toMutableList()
                ?: getLegacyVisibilityOfTimes().also {
                    // Saves the migrated list, so later reads skip the legacy path. It also points
                    // the cache at this same mutable list.
                    runBlocking { set(it) }
                }

            // Добавляем элементы, которых нет в списке
            listOf(
                TimeNames.IMSAK,
                TimeNames.SUNSET,
                TimeNames.AL_DAWHA_AL_KUBRĀ,
                TimeNames.ZENITH,
                TimeNames.KARĀHAH
            ).forEach { newTime ->
                if (timesVisible.firstOrNull { it.first == newTime } == null) {
                    // Missing names are added as hidden. These additions happen after the save
                    // above, so they stay only in the cache until set() runs again.
                    timesVisible.add(newTime to false)
                }
            }

            this.timesVisible = timesVisible
            timesVisible
        }
        // Sorting returns a new list, so the cache keeps its insertion order.
        return result.sortedBy { it.first.selectorByTimeName() }
    }

    /**
     * Сохранение настроки показа времени в приложении в [storage]
     * @param value значение для сохранения
     */
    suspend fun set(value: List<Pair<TimeNames, Boolean>>) {
        // Updating the cache first lets get() return the new value without reading storage. In
        // toMap(), a duplicate time name keeps its last pair.
        timesVisible = value
        storage.setObject(TIMES_IS_VISIBLE_KEY, value.toMap())
    }

    /**
     * Обратная совместимось для < 2.13.0
     */
    @Deprecated(
        message = "Обратная совместимость для < 2.13.0",
    )
    /**
     * Reads each old flag by the time's value key. FAJR, DHUHR, ASR, MAGHRIB and ISHA are always
     * shown. SUNRISE defaults to shown and the rest to hidden.
     */
    fun getLegacyVisibilityOfTimes(): MutableList<Pair<TimeNames, Boolean>> = mutableListOf(
        TimeNames.IMSAK to getLegacyPreferences().getBoolean(TimeNames.IMSAK.value, false),
        TimeNames.FAJR to true,
        TimeNames.SUNRISE to getLegacyPreferences().getBoolean(TimeNames.SUNRISE.value, true),
        TimeNames.DUHA to getLegacyPreferences().getBoolean(TimeNames.DUHA.value, false),
        TimeNames.AL_DAWHA_AL_KUBRĀ to getLegacyPreferences().getBoolean(
            TimeNames.AL_DAWHA_AL_KUBRĀ.value, false
        ),
        TimeNames.ZENITH to getLegacyPreferences().getBoolean(TimeNames.ZENITH.value, false),
        TimeNames.DHUHR to true,
        TimeNames.ASR to true,
        TimeNames.KARĀHAH to getLegacyPreferences().getBoolean(TimeNames.KARĀHAH.value, false),
        TimeNames.SUNSET to getLegacyPreferences().getBoolean(TimeNames.SUNSET.value, false),
        TimeNames.MAGHRIB to true,
        TimeNames.ISHA to true,
        TimeNames.MIDNIGHT to getLegacyPreferences().getBoolean(TimeNames.MIDNIGHT.value, false),
        TimeNames.QIYAM to getLegacyPreferences().getBoolean(TimeNames.QIYAM.value, false)
    )

}

/**
 * Gives any Context its private SharedPreferences file named TimeIsVisible, looked up on every
 * property read.
 */
val Context.timeIsVisibleStorage: SharedPreferences
    get() = getSharedPreferences(
        "TimeIsVisible",
        Context.MODE_PRIVATE
    )

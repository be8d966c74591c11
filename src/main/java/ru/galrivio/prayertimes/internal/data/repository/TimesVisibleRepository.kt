/*
 * Keeps a shown-or-hidden flag for each prayer time and caches the list in memory after the first
 * read. On its first call, get() blocks while it loads the map from PrayerTimesStorage. If nothing
 * is stored there, it builds the list from the old SharedPreferences file and saves it through
 * set(). set() updates the cache and the stored map together, and getInstance hands out one shared
 * instance.
 */
package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimeNames.ASR
import ru.galrivio.prayertimes.api.models.TimeNames.DHUHR
import ru.galrivio.prayertimes.api.models.TimeNames.DUHA
import ru.galrivio.prayertimes.api.models.TimeNames.FAJR
import ru.galrivio.prayertimes.api.models.TimeNames.IMSAK
import ru.galrivio.prayertimes.api.models.TimeNames.ISHA
import ru.galrivio.prayertimes.api.models.TimeNames.MAGHRIB
import ru.galrivio.prayertimes.api.models.TimeNames.MIDNIGHT
import ru.galrivio.prayertimes.api.models.TimeNames.QIYAM
import ru.galrivio.prayertimes.api.models.TimeNames.SUNRISE
import ru.galrivio.prayertimes.api.models.TimeNames.SUNSET
import ru.galrivio.prayertimes.internal.data.storage.PrayerTimesStorage

internal class TimesVisibleRepository private constructor(
    val applicationContext: Context
) {

    @Suppress("DEPRECATION")
    private val legacyPreferences = applicationContext.getSharedPreferences(
        "TimeIsVisible", Context.MODE_PRIVATE
    )

    /**
     * Null until get() or set() runs; holds the full list, including IMSAK and SUNSET.
     */
    private var timesIsVisible: List<Pair<TimeNames, Boolean>>? = null

    private val storage = PrayerTimesStorage(applicationContext)

    fun get(): List<Pair<TimeNames, Boolean>> {
        // The body blocks the calling thread with runBlocking until the stored flow emits its
        // first value; set() is a suspend function, so it can run inside that block.
        if (timesIsVisible == null) {
            // Read stored visibility; if absent, fall back to legacy preferences and store them
            timesIsVisible = runBlocking {
                @Suppress("DEPRECATION")
                storage.getObject<Map<TimeNames, Boolean>>(
                    TIMES_IS_VISIBLE_KEY,
                    object : TypeToken<Map<TimeNames, Boolean>>() {}.type
                ).first()?.toList()
                    ?: getLegacyVisibilityOfTimes().also { set(it) }
            }
        }

        // Callers never see IMSAK or SUNSET even though they stay stored; for example, the
        // 11-entry legacy list comes back as 9 entries.
        return timesIsVisible!!.filter { it.first != IMSAK && it.first != SUNSET }
    }

    suspend fun set(value: List<Pair<TimeNames, Boolean>>) {
        timesIsVisible = value
        // toMap keeps only the last pair when a name appears twice.
        storage.setObject(TIMES_IS_VISIBLE_KEY, value.toMap())
    }

    @Suppress("DEPRECATION")
    @Deprecated("Обратная совместимость для < 2.13.0")
    fun getLegacyVisibilityOfTimes() = listOf(
        IMSAK to legacyPreferences.getBoolean(IMSAK.value, false),
        FAJR to true,
        SUNRISE to legacyPreferences.getBoolean(SUNRISE.value, true),
        DUHA to legacyPreferences.getBoolean(DUHA.value, false),
        DHUHR to true,
        ASR to true,
        SUNSET to legacyPreferences.getBoolean(SUNSET.value, false),
        MAGHRIB to true,
        ISHA to true,
        MIDNIGHT to legacyPreferences.getBoolean(MIDNIGHT.value, false),
        QIYAM to legacyPreferences.getBoolean(QIYAM.value, false)
    )

    companion object {

        @Volatile
        private var instance: TimesVisibleRepository? = null

        // The second null check inside synchronized stops two threads from both creating an
        // instance; the context from the first call is kept.
        fun getInstance(applicationContext: Context) =
            instance ?: synchronized(this) {
                instance ?: TimesVisibleRepository(applicationContext).also { instance = it }
            }

        private val TIMES_IS_VISIBLE_KEY = stringPreferencesKey("times_of_visibility_key")
    }
}

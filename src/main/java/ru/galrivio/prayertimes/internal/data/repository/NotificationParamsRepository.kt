/*
 * Holds the per-time notification settings as a map from TimeNames to NotificationParam, kept in
 * PrayerTimesStorage. The get method looks for a value in three places, in this order: the stored
 * map, then the legacy SharedPreferences JSON (converted and written back through set), then
 * built-in defaults. The set method writes the whole map under the same key that get reads.
 */
package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationParam.Companion.adhanMisharyRashid
import ru.galrivio.prayertimes.api.models.NotificationParam.Companion.adhanMuhammadNabi
import ru.galrivio.prayertimes.api.models.NotificationParam.Companion.disabled
import ru.galrivio.prayertimes.api.models.NotificationParam.Companion.longSonar
import ru.galrivio.prayertimes.api.models.NotificationParam.Companion.silent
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
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationParam
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType.ADHAN
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType.ADHAN_MUHAMMAD_NABI
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType.ALARM
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType.DEFAULT
import ru.galrivio.prayertimes.internal.data.model.TimeNotificationType.NONE
import ru.galrivio.prayertimes.internal.data.storage.PrayerTimesStorage

internal class NotificationParamsRepository(context: Context) {

    private val storage = PrayerTimesStorage(context)

    /**
     * Legacy SharedPreferences file, read only by getLegacyParams as the source for migration.
     */
    private val legacyPreferences = context.getSharedPreferences("TimeIsNotification", Context.MODE_PRIVATE)

    /**
     * runBlocking makes this synchronous, so it blocks the calling thread until storage answers.
     * Default values are returned but not saved; migrated legacy values are saved, so a later call
     * finds them under the new key.
     */
    fun get(): Map<TimeNames, NotificationParam> = runBlocking {
        // first() takes only the current value of the flow; a null result moves on to the legacy
        // fallback.
        storage.getObject(NOTIFICATION_PARAMS_KEY, NotificationParamsMapType().type).first()
            ?: getLegacyParams()?.let { legacyParams ->
                mapLegacyParams(legacyParams).also {
                    set(it)
                }
            }
            ?: mapOf(
                IMSAK to longSonar,
                FAJR to longSonar,
                SUNRISE to disabled,
                DUHA to silent,
                DHUHR to longSonar,
                ASR to longSonar,
                SUNSET to disabled,
                MAGHRIB to longSonar,
                ISHA to longSonar,
                MIDNIGHT to disabled,
                QIYAM to longSonar
            )
    }

    /**
     * Replaces the whole stored map; there is no per-key merge, so callers must pass every entry
     * they want to keep.
     */
    suspend fun set(params: Map<TimeNames, NotificationParam>) {
        storage.setObject(NOTIFICATION_PARAMS_KEY, params)
    }

    /**
     * Обратная совместимость для < 2.13.0
     */
    @Deprecated("Обратная совместимость для < 2.13.0")
    private fun getLegacyParams(): Map<TimeNames, TimeNotificationParam>? {
        // A missing legacy key returns null, so get falls through to the defaults.
        val json = legacyPreferences.getString(LEGACY_KEY, null) ?: return null
        return try {
            val result = Json.decodeFromString<HashMap<TimeNames, TimeNotificationParam>>(json)
            // Older data may not have DUHA; it is filled with SILENT, which mapLegacyParams turns
            // into silent, matching the DUHA default.
            if (result[DUHA] == null) {
                result[DUHA] = TimeNotificationParam(TimeNotificationType.SILENT)
            }
            result
        } catch (e: SerializationException) {
            null
        }
    }

    /**
     * Обратная совместимость для < 2.13.0
     */
    @Deprecated("Обратная совместимость для < 2.13.0")
    private fun mapLegacyParams(legacyParams: Map<TimeNames, TimeNotificationParam>) =
        legacyParams.map { (key, value) ->
            key to when (value.type) {
                // Each legacy entry keeps its key and only its type is converted; for example
                // {FAJR: ALARM} becomes {FAJR: longSonar}.
                NONE -> disabled
                TimeNotificationType.SILENT -> silent
                DEFAULT -> NotificationParam.default
                ALARM -> longSonar
                ADHAN -> adhanMisharyRashid
                ADHAN_MUHAMMAD_NABI -> adhanMuhammadNabi
            }
        }.toMap()

    companion object {
        // Shared by get and set; renaming it would leave saved settings unread and send get back
        // to the legacy or default path.
        private val NOTIFICATION_PARAMS_KEY = stringPreferencesKey("notification_params_key")
        // Key of the legacy JSON inside the "TimeIsNotification" preferences file.
        private const val LEGACY_KEY = "TimeNotificationParams"
    }
}

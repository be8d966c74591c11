/*
 * Loads the notification settings for each prayer time from three sources, tried in order: the
 * current map in PrayerTimesStorage, then a legacy JSON string in SharedPreferences, then a
 * built-in default map. Legacy data is converted to NotificationParam values and saved back
 * through set, so later reads take the first path. Whichever source is used, get then fills in
 * newer times and replaces adhan sounds on non-obligatory times. Reads block the caller with
 * runBlocking, while set suspends.
 */
package ru.galrivio.prayertimes.internal.notifications

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimeNames.*
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage

class NotificationParamsRepository @Inject constructor(
    private val timeIsNotificationStorage: SharedPreferences,
    private val storage: PrayerTimesStorage,
) {
    /**
     * The deferred only yields the injected preferences. legacyPreferencesSync waits for it and
     * blocks the caller until then.
     */
    private val legacyPreferences = CoroutineScope(Dispatchers.IO).async { timeIsNotificationStorage }
    private val legacyPreferencesSync: SharedPreferences
        get() = runBlocking { legacyPreferences.await() }

    fun get(): MutableMap<TimeNames, NotificationParam> {
        // Only the first value of the storage flow is taken. A null result falls through to the
        // legacy source.
        val params = runBlocking {
            storage.getObject<Map<TimeNames, NotificationParam>>(
                NOTIFICATION_PARAMS_KEY,
                NotificationParamsTypeToken().type
            ).first()
        }
            ?.toMutableMap()
            ?: getLegacyParams()
                ?.let {
                    // The converted map is saved in the current format, so the legacy path is not
                    // taken again. The legacy SharedPreferences entry is not removed here.
                    mapLegacyParams(it).apply { runBlocking { set(this@apply) } }
                }
            ?: mutableMapOf(
                IMSAK to NotificationParam.longSonar,
                FAJR to NotificationParam.longSonar,
                SUNRISE to NotificationParam.disabled,
                DUHA to NotificationParam.silent,
                AL_DAWHA_AL_KUBRĀ to NotificationParam.silent,
                ZENITH to NotificationParam.silent,
                DHUHR to NotificationParam.longSonar,
                ASR to NotificationParam.longSonar,
                KARĀHAH to NotificationParam.silent,
                SUNSET to NotificationParam.disabled,
                MAGHRIB to NotificationParam.longSonar,
                ISHA to NotificationParam.longSonar,
                MIDNIGHT to NotificationParam.disabled,
                QIYAM to NotificationParam.longSonar,
            )

        // Maps saved before these times existed lack them. Missing ones are added as silent and
        // existing values are kept, but get does not save these additions.
        listOf(AL_DAWHA_AL_KUBRĀ, ZENITH, KARĀHAH).forEach {
            if (!params.containsKey(it)) params[it] = NotificationParam.silent
        }

        // Если используется азан, то swap, теперь можно использовать только для обязательного намаза
        params.forEach {
            // Only the value of an existing key is replaced, so the set of keys stays the same
            // during the loop. The replaced value is returned but not saved.
            if (!TimeNames.isFard(it.key) && it.value.sound.type == NotificationSoundType.Adhan) {
                params[it.key] = NotificationParam.longSonar
            }
        }

        return params
    }

    suspend fun set(params: Map<TimeNames, NotificationParam>) {
        storage.setObject(NOTIFICATION_PARAMS_KEY, params)
    }

    /**
     * **Deprecated**, оставлена для обратной совместимости с версией < 2.13.0
     */
    @Deprecated("Обратная совместимость для < 2.13.0")
    private fun getLegacyParams(): Map<TimeNames, TimeNotificationParam>? {
        // Returns null when the legacy key is absent or its JSON fails to decode, so get falls
        // back to the defaults.
        return legacyPreferencesSync.getString(LEGACY_KEY, null)
            ?.let {
                try {
                    Json.decodeFromString<HashMap<TimeNames, TimeNotificationParam>>(it).apply {
                        // Older saved maps may lack DUHA. It is added as SILENT, which
                        // mapLegacyParams turns into NotificationParam.silent.
                        if (this[DUHA] == null) this[DUHA] = TimeNotificationParam(TimeNotificationType.SILENT)
                    }
                } catch (e: SerializationException) {
                    null
                }
            }
    }

    /**
     * **Deprecated**, оставлена для обратной совместимости с версией < 2.13.0
     */
    @Deprecated("Обратная совместимость для < 2.13.0")
    private fun mapLegacyParams(legacyParams: Map<TimeNames, TimeNotificationParam>): MutableMap<TimeNames, NotificationParam> {
        return legacyParams.map {
            // The when covers every legacy type, so a new TimeNotificationType value needs a
            // mapping here before this compiles.
            it.key to when (it.value.type) {
                TimeNotificationType.NONE -> NotificationParam.disabled
                TimeNotificationType.SILENT -> NotificationParam.silent
                TimeNotificationType.DEFAULT -> NotificationParam.default
                TimeNotificationType.ALARM -> NotificationParam.longSonar
                TimeNotificationType.ADHAN -> NotificationParam.adhanMisharyRashid
                TimeNotificationType.ADHAN_MUHAMMAD_NABI -> NotificationParam.adhanMuhammadNabi
            }
        }.toMap().toMutableMap()
    }

    companion object {
        /**
         * Key of the legacy JSON string, read only by getLegacyParams. NOTIFICATION_PARAMS_KEY
         * addresses the current map in PrayerTimesStorage.
         */
        private const val LEGACY_KEY = "TimeNotificationParams"
        private val NOTIFICATION_PARAMS_KEY = stringPreferencesKey("notification_params_key")
    }
}

/**
 * Opens the app-private SharedPreferences file of that name.
 */
val Context.timeIsNotificationStorage: SharedPreferences
    get() = getSharedPreferences("TimeIsNotification", Context.MODE_PRIVATE)

/*
 * Keeps per-prayer iqama settings, each either an offset or a fixed clock time, in an in-memory
 * map backed by one preferences key. get converts stored DTOs into IqamaParam values only while
 * the cache is empty. set and delete update the cache first, then write or remove the key. Every
 * call blocks its thread with runBlocking.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository

import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.galrivio.prayertimes.api.models.IqamaParam
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.prayertime.model.IqamaFixedTime
import ru.galrivio.prayertimes.internal.prayertime.model.IqamaParamDTO
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage
import java.time.LocalTime

internal class IqamaParamsRepository @Inject constructor(
    private val storage: PrayerTimesStorage
) {
    // In-memory cache of the stored params, filled on first read
    private var iqamaParams: Map<TimeNames, IqamaParam>? = null

    /**
     * A null result from storage leaves the cache null, so every later call reads storage again
     * until set is called.
     */
    fun get(): Map<TimeNames, IqamaParam>? = if (iqamaParams != null) {
        iqamaParams
    } else {
        runBlocking {
            // The TypeToken keeps the full generic Map type, which a class literal would lose to
            // erasure, so the stored value can be read back as typed DTOs.
            val type = object : TypeToken<Map<TimeNames, IqamaParamDTO>>() {}.type
            val stored: Map<TimeNames, IqamaParamDTO>? =
                storage.getObject<Map<TimeNames, IqamaParamDTO>>(IQAMA_PARAMS_KEY, type).first()
            iqamaParams = stored?.map { entry ->
                entry.key to if (entry.value.offset != null) {
                    IqamaParam.Offset(requireNotNull(entry.value.offset))
                } else if (entry.value.fixedTime != null) {
                    val fixedTime = requireNotNull(entry.value.fixedTime)
                    IqamaParam.FixedTime(
                        LocalTime.of(
                            fixedTime.hour,
                            fixedTime.minute
                        )
                    )
                } else {
                    throw ClassCastException("Cant cast IqamaParamDTO to IqamaParam")
                }
            }?.toMap()
            iqamaParams
        }
    }

    fun set(params: Map<TimeNames, IqamaParam>) {
        // The cache is replaced before the write, so get returns the new params even if the
        // storage write then throws.
        iqamaParams = params
        val toSave: Map<TimeNames, IqamaParamDTO> = params.map { entry ->
            when (entry.value) {
                is IqamaParam.Offset -> entry.key to IqamaParamDTO(
                    (entry.value as IqamaParam.Offset).value,
                    null
                )

                is IqamaParam.FixedTime -> entry.key to IqamaParamDTO(
                    null,
                    IqamaFixedTime(
                        hour = (entry.value as IqamaParam.FixedTime).value.hour,
                        minute = (entry.value as IqamaParam.FixedTime).value.minute
                    )
                )
            }
        }.toMap()
        runBlocking {
            storage.setObject(IQAMA_PARAMS_KEY, toSave)
        }
    }

    fun delete() {
        runBlocking {
            iqamaParams = null
            storage.removeValue(IQAMA_PARAMS_KEY)
        }
    }

    companion object {
        private val IQAMA_PARAMS_KEY = stringPreferencesKey("iqama_params_key")
    }
}

/*
 * Holds the chosen madhhab in memory and in preferences storage as its enum name. get blocks on a
 * storage read only while nothing is cached. set is a suspend call that updates the cache first,
 * then writes the name or, for null, removes the key.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository

import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.internal.prayertime.storage.PrayerTimesStorage

internal class MadhabRepository @Inject constructor(
    private val prayerTimesStorage: PrayerTimesStorage
) {
    // In-memory cache of the stored madhhab, filled on first read
    private var madhhab: Madhhab? = null

    fun get(): Madhhab? = if (madhhab != null) {
        madhhab
    } else {
        val stored: String? = runBlocking {
            prayerTimesStorage.getValue(madhhab_key, null).first()
        }
        // Stored as the enum name; parsed case-insensitively
        madhhab = stored?.uppercase(Locale.ROOT)?.let { name -> Madhhab.valueOf(name) }
        madhhab
    }

    suspend fun set(madhhab: Madhhab?) {
        this.madhhab = madhhab
        if (madhhab != null) {
            prayerTimesStorage.setValue(madhhab_key, madhhab.name)
        } else {
            prayerTimesStorage.removeValue(madhhab_key)
        }
    }

    companion object {
        private val madhhab_key = stringPreferencesKey("Madhhab")
    }
}

/*
 * Keeps the chosen madhhab as a process-wide singleton, caching it in memory after the first read
 * from preferences storage. set updates the cache at once and then writes or removes the stored
 * name; get returns the cache or blocks to load it.
 */
package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import androidx.datastore.preferences.core.PreferencesKeys
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.internal.data.storage.PrayerTimesStorage

internal class MadhabRepository private constructor(applicationContext: Context) {

    private val storage = PrayerTimesStorage(applicationContext)
    private var madhhab: Madhhab? = null

    fun get(): Madhhab? {
        // A null result is not cached, so until a value is stored each call blocks and reads
        // storage again.
        return madhhab ?: runBlocking {
            val value = storage.getValue(madhhab_key, null).first()
            // valueOf throws IllegalArgumentException for a stored name with no matching constant.
            value?.uppercase()?.let { Madhhab.valueOf(it) }
        }.also { madhhab = it }
    }

    suspend fun set(madhhab: Madhhab?) {
        this.madhhab = madhhab

        if (madhhab != null) {
            storage.setValue(madhhab_key, madhhab.name)
        } else {
            storage.removeValue(madhhab_key)
        }
    }

    companion object {
        private val madhhab_key = PreferencesKeys.stringKey("Madhhab")
        @Volatile
        private var instance: MadhabRepository? = null

        /**
         * Double-checked locking with the volatile field creates one instance even when several
         * threads call this at once.
         */
        fun getInstance(applicationContext: Context) = instance ?: synchronized(this) {
            instance ?: MadhabRepository(applicationContext).also { instance = it }
        }
    }
}

/*
 * Keeps boolean flags in SharedPreferences encrypted with a master key from MasterKeys, read and
 * written through the Kotlin index operators.
 */
package ru.galrivio.prayertimes.internal.data.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

internal class EncryptedStorage(context: Context) {

	companion object {
		const val FILE_NAME = "EncryptedPrayerTimes"
	}

	/**
	 * Keys use deterministic AES256_SIV so the same name always maps to the same stored key, while
	 * values use AES256_GCM.
	 */
	private val sp: SharedPreferences = EncryptedSharedPreferences.create(
		FILE_NAME,
		MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
		context,
		EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
		EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
	)
	/**
	 * One editor serves every set call; apply updates memory at once and writes to disk in the
	 * background.
	 */
	private val editor: SharedPreferences.Editor = sp.edit()

	operator fun set(key: String, value: Boolean) {
		editor.putBoolean(key, value)
		editor.apply()
	}

	/**
	 * Returns defaultValue when the key has never been set.
	 */
	operator fun get(key: String, defaultValue: Boolean): Boolean {
		return sp.getBoolean(key, defaultValue)
	}

}

/*
 * Gives any Context its private SharedPreferences file named TimeIsVisible, looked up on every
 * property read.
 */
@file:JvmName("TimesVisibleRepositoryKt")

package ru.galrivio.prayertimes.internal.prayertime.repository

import android.content.Context
import android.content.SharedPreferences

val Context.timeIsVisibleStorage: SharedPreferences
    get() = getSharedPreferences(
        "TimeIsVisible",
        Context.MODE_PRIVATE
    )

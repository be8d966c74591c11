/*
 * How fajr, imsak, maghrib and isha are bounded where twilight lasts all night.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

import kotlinx.serialization.Serializable

@Serializable
internal enum class HigherLatitudeAdjustment {
    NONE,
    MID_NIGHT,
    ONE_SEVENTH,
    ANGLE_BASED,
}

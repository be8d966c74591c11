/*
 * Calendar in which the keys of PrayerParams.dynamicParams are written.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

import kotlinx.serialization.Serializable

@Serializable
internal enum class CalendarIdentifier {
    GREGORIAN,
    ISLAMIC_UMM_AL_QURA,
}

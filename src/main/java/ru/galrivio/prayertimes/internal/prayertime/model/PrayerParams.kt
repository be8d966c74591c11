/*
 * A region's prayer parameters: either seasonal DynamicParams keyed by date range (Gregorian
 * "M/d-M/d" or Hijri "M-M"), or a timetable of fixed times keyed "M/d".
 */
package ru.galrivio.prayertimes.internal.prayertime.model

import kotlinx.serialization.Serializable
import ru.galrivio.location.api.model.ILocation

@Serializable
internal data class PrayerParams(
    val paramType: ParamType,
    val calendar: CalendarIdentifier = CalendarIdentifier.GREGORIAN,
    val dynamicParams: Map<String, DynamicParams>? = null,
    /**
     * Each row holds fajr, sunrise, dhuhr, asr, maghrib and isha as "H:m".
     */
    val timeTable: Map<String, List<String>>? = null,
) {
    companion object {
        /**
         * Muslim World League, all year: Fajr at 18° and Isha at 17° below the horizon,
         * bounded by the angle-based rule where the sun doesn't sink that far.
         */
        fun mwl(location: ILocation?) = PrayerParams(
            paramType = ParamType.DYNAMIC,
            dynamicParams = mapOf(
                "1/1-12/31" to DynamicParams(
                    fajrAngle = 18.0,
                    ishaAngle = 17.0,
                    higherLatitudeAdjustment = HigherLatitudeAdjustment.ANGLE_BASED,
                    location = location?.let { Location(it.latitude, it.longitude) },
                )
            ),
        )
    }
}

package ru.galrivio.prayertimes.internal.prayertime.model

import kotlinx.serialization.Serializable
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.TimeNames

/**
 * Parameters of the astronomical calculation for one season. Angles are degrees below the
 * horizon; a zero fajr or isha angle, or a null maghrib angle, stands for sunset's own angle.
 * asrMinuteOffset puts Asr that many minutes before Maghrib, offsets add minutes per time,
 * dhuhrFixedTime ("H:mm") replaces Dhuhr, and location overrides the placemark's coordinates.
 */
@Serializable
internal data class DynamicParams(
    val fajrAngle: Double,
    val ishaAngle: Double,
    val maghribAngle: Double? = null,
    var juristicMethod: Madhhab = Madhhab.SHAFI,
    val higherLatitudeAdjustment: HigherLatitudeAdjustment = HigherLatitudeAdjustment.NONE,
    val asrMinuteOffset: Double? = null,
    val dhuhrFixedTime: String? = null,
    val offsets: Map<TimeNames, Double> = getOffsets(),
    val location: Location? = null,
)

/**
 * Each call builds a new mutable map, so edits are not shared. All eleven listed times start at
 * 0.0.
 */
fun getOffsets(): MutableMap<TimeNames, Double> {
    return mutableMapOf(
        TimeNames.IMSAK to 0.0,
        TimeNames.FAJR to 0.0,
        TimeNames.SUNRISE to 0.0,
        TimeNames.DUHA to 0.0,
        TimeNames.DHUHR to 0.0,
        TimeNames.ASR to 0.0,
        TimeNames.SUNSET to 0.0,
        TimeNames.MAGHRIB to 0.0,
        TimeNames.ISHA to 0.0,
        TimeNames.MIDNIGHT to 0.0,
        TimeNames.QIYAM to 0.0
    )
}

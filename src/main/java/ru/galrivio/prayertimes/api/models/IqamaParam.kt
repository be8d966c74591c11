/*
 * Describes when iqama follows azan, either a minute offset or a fixed clock time, turned into a
 * concrete moment by time().
 */
package ru.galrivio.prayertimes.api.models

import java.time.LocalTime
import java.time.ZonedDateTime

public sealed class IqamaParam {

    public data class Offset(val value: Long) : IqamaParam()

    public data class FixedTime(val value: LocalTime) : IqamaParam()

    public companion object {
        /**
         * Offset(15) on a 13:05 azan gives 13:20; FixedTime(13:30) keeps the azan's date and zone.
         * Nothing checks that the result is after azan.
         */
        public fun IqamaParam.time(azanTime: ZonedDateTime): ZonedDateTime {
            return when (this) {
                is Offset -> azanTime.plusMinutes(value)
                is FixedTime -> ZonedDateTime.of(
                    /* date = */ azanTime.toLocalDate(),
                    /* time = */ value,
                    /* zone = */ azanTime.zone
                )
            }

        }
    }
}

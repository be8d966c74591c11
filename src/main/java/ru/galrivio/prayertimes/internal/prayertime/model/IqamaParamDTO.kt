/*
 * Stored form of an IqamaParam: exactly one of offset (minutes) and fixedTime is set.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

internal data class IqamaParamDTO(
    val offset: Long?,
    val fixedTime: IqamaFixedTime?,
)

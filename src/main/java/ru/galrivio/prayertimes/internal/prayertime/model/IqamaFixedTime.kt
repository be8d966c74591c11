/*
 * Clock time of a fixed iqama.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

internal data class IqamaFixedTime(
    val hour: Int,
    val minute: Int,
)

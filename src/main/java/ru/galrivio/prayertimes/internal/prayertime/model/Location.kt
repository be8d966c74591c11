/*
 * Holds nullable, mutable coordinates that kotlinx.serialization can encode and that shrinking
 * keeps.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Location(
    var latitude: Double? = null,

    var longitude: Double? = null,

    var altitude: Double? = null
)

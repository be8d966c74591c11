/*
 * Stand-in for the maker's location library (see LocationFacadeApi): a place with its coordinates,
 * its localized name and its time zone.
 */
package ru.galrivio.location.api.model

import java.time.LocalDate
import java.time.ZoneId

interface IPlacemark {
    val iLocation: ILocation
    val iPlacemarkLocale: IPlacemarkLocale?

    /**
     * IANA zone id, such as "Europe/Moscow".
     */
    val timeZone: String

    companion object {
        /**
         * The zone in force at the place; its rules already cover the date.
         */
        fun IPlacemark.getTimeZone(date: LocalDate): ZoneId = ZoneId.of(timeZone)
    }
}

interface IPlacemarkLocale {
    val name: String?
}

interface ILocation {
    val latitude: Double
    val longitude: Double
}

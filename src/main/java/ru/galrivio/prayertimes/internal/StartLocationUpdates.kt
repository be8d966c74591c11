/*
 * Updates the notification before starting the location facade's updates.
 */
package ru.galrivio.prayertimes.internal

internal suspend fun PrayerTimeFacadeImpl.startLocationUpdates() {
    updateNotification()
    locationFacadeApi.onStart()
}

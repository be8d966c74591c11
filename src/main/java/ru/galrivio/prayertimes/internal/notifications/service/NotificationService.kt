/*
 * Declares the Retrofit endpoint that fetches the remote notification sound list as JSON.
 */
package ru.galrivio.prayertimes.internal.notifications.service

import retrofit2.http.GET

import ru.galrivio.prayertimes.internal.notifications.model.NotificationSoundDTO

internal interface NotificationService {
    @GET("/notification_sounds/sounds.json")
    suspend fun getSounds(): List<NotificationSoundDTO>
}

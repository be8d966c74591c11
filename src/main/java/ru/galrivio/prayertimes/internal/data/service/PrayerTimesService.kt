/*
 * Retrofit endpoints as suspend calls: one loads the notification sound list from a JSON file, the
 * other checks a subscription using an API key header.
 */
package ru.galrivio.prayertimes.internal.data.service

import retrofit2.http.GET
import retrofit2.http.Header
import ru.galrivio.prayertimes.internal.data.model.AuthorizationDTO
import ru.galrivio.prayertimes.internal.data.model.NotificationSoundDTO

interface PrayerTimesService {

    @GET("/notification_sounds/sounds.json")
    suspend fun getSounds(): List<NotificationSoundDTO>

    @GET("/check_subscription")
    suspend fun getAccount(
        @Header("X-Gravitee-Api-Key") apiKey: String,
    ): AuthorizationDTO

}

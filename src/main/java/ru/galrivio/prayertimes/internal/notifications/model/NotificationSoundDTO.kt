/*
 * Holds one notification sound record as Gson reads it from JSON, with each field bound by
 * @SerializedName to the key of the same name.
 */
package ru.galrivio.prayertimes.internal.notifications.model

import com.google.gson.annotations.SerializedName

/**
 * countryCode, detail, fajrTimeRange, notificationDuration and url are nullable, so a record may
 * leave them out.
 */
data class NotificationSoundDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: Map<String, String>,
    @SerializedName("type")
    val type: String,
    @SerializedName("countryCode")
    val countryCode: String?,
    @SerializedName("detail")
    val detail: Map<String, String>?,
    @SerializedName("fajrTimeRange")
    val fajrTimeRange: List<Double>?,
    @SerializedName("notificationDuration")
    val notificationDuration: Double?,
    @SerializedName("url")
    val url: String?
)

/*
 * Holds one notification sound record read by Gson, with each property taken from the JSON key in
 * its SerializedName annotation.
 */
package ru.galrivio.prayertimes.internal.data.model

import com.google.gson.annotations.SerializedName

/**
 * name and detail are string-to-string maps, and the last six properties are nullable so the
 * record still parses when they are absent.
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
    val url: String?,
)

/*
 * Serializable pair of a TimeNotificationType and optional URI, deprecated in favour of
 * NotificationParam.
 */
package ru.galrivio.prayertimes.internal.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
@Deprecated("Устарело", ReplaceWith("Использовать NotificationParam"))
data class TimeNotificationParam(
    var type: TimeNotificationType,
    var uri: String? = null,
)

/*
 * Serializable pair of a notification type and an optional sound URI, kept from minification and
 * marked deprecated.
 */
package ru.galrivio.prayertimes.internal.notifications

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Deprecated(
    message = "Устарело",
    ReplaceWith("Использовать NotificationParam")
)
@Keep
@Serializable
internal data class TimeNotificationParam(
    var type: TimeNotificationType,
    var uri: String? = null
)

/*
 * Notification kinds of the legacy (< 2.13.0) settings, read only to migrate them.
 */
package ru.galrivio.prayertimes.internal.notifications

import kotlinx.serialization.Serializable

@Serializable
internal enum class TimeNotificationType {
    NONE,
    SILENT,
    DEFAULT,
    ALARM,
    ADHAN,
    ADHAN_MUHAMMAD_NABI,
}

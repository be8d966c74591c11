/*
 * Enumerates the eight parameters a time notification is described by.
 */
package ru.galrivio.prayertimes.internal.domain.model

enum class TimeNotificationParams {
    SOUND,
    CONTENT_INTENT,
    ICON_RES,
    VARIANT,
    OFFSET,
    TIME_NAME,
    TIME,
    REQUEST_CODE
}

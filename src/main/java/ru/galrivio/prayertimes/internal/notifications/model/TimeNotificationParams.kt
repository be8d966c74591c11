/*
 * Lists the named parameters of a time notification, including three whose names begin with TEST.
 */
package ru.galrivio.prayertimes.internal.notifications.model

enum class TimeNotificationParams {
    SOUND,
    CONTENT_INTENT,
    ICON_RES,
    ICON_NAME,
    VARIANT,
    OFFSET,
    TIME_NAME,
    TIME,
    REQUEST_CODE,
    TEST_CRASH,
    TEST_REQUEST_CODE,
    TEST_ALARM
}

package ru.galrivio.prayertimes.internal.data.service

/**
 * Sender and receiver must use these exact strings to match.
 */
internal const val TIME_IS_RECEIVED_ACTION = "prayer_time_facade_notification_time_is_received"

internal const val TIME_PARAM = "zone_date_time_param"

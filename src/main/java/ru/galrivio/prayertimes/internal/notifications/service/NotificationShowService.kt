/*
 * Defines two shared string constants: an action name and its time-parameter key.
 */
package ru.galrivio.prayertimes.internal.notifications.service

const val TIME_IS_RECEIVED_ACTION = "prayer_time_facade_notification_time_is_received"
const val TIME_PARAM = "zone_date_time_param"

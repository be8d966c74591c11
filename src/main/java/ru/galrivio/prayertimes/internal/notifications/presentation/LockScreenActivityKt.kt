/*
 * Action string broadcast when the lock-screen notification is screen-captured.
 */
@file:JvmName("LockScreenActivityKt")

package ru.galrivio.prayertimes.internal.notifications.presentation

const val TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION = "TIME_NOTIFICATION_SCREEN_CAPTURE_ACTION"

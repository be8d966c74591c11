/*
 * Schedules at most two pending alerts, one for the next prayer time and one for the next
 * "prepare" alert before a prayer time. setNotification first cancels both slots, then loads three
 * days of times around today and passes them, with the user's notification parameters and
 * visibility flags, to two private schedulers. Each scheduler picks the earliest qualifying future
 * time and gives notificationManager a broadcast intent for NotificationShowReceiver. The two
 * slots are told apart only by REQUEST_CODE_TIME_NOTIFICATION and
 * REQUEST_CODE_PREPARE_TIME_NOTIFICATION, which are used both when setting and when cancelling.
 */
package ru.galrivio.prayertimes.internal.notifications

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.time.LocalDate
import java.time.LocalDateTime
import javax.inject.Inject
import kotlin.reflect.KClass
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.notifications.model.TimeNotificationVariant
import ru.galrivio.prayertimes.internal.notifications.receivers.NotificationShowReceiver
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository

internal class NotificationTimeHelper @Inject constructor(
    private val applicationContext: Context,
    private val notificationParamsRepository: NotificationParamsRepository,
    private val timesVisibleRepository: TimesVisibleRepository
) {
    private val notificationManager = NotificationManager(applicationContext)

    /**
     * Builds the broadcast intent that notificationManager delivers. It wraps an activity launch
     * of notificationContent in an immutable PendingIntent stored as CONTENT_INTENT. It also
     * writes CONTENT_INTENT and ICON_NAME into the caller's extras bundle, so that bundle is
     * changed in place.
     */
    private fun getIntent(
        notificationContent: KClass<*>,
        notificationIconName: String,
        extras: Bundle,
        action: String
    ): Intent {
        val notifyIntent = Intent(applicationContext, notificationContent.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Request code 0 is used on every call. With FLAG_UPDATE_CURRENT, each call reuses the
        // same activity PendingIntent and refreshes it, rather than creating a new one each time.
        val contentIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            notifyIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmShowIntent = Intent(applicationContext, NotificationShowReceiver::class.java).apply {
            this.action = action
        }
        extras.putParcelable("CONTENT_INTENT", contentIntent)
        extras.putString("ICON_NAME", notificationIconName)
        alarmShowIntent.putExtras(extras)
        return alarmShowIntent
    }

    /**
     * The lint missing-permission warning is suppressed here, and this method does no permission
     * check of its own.
     */
    @SuppressLint("MissingPermission")
    fun setNotification(
        notificationContent: KClass<*>,
        notificationIconName: String
    ) {
        val extras = Bundle().apply {
            putInt("REQUEST_CODE", REQUEST_CODE_TIME_NOTIFICATION)
        }
        // Both slots are cancelled before anything is fetched. If loading the times fails,
        // getOrNull gives null and no alert stays scheduled. The intents carry the actions the
        // alarms were set with, as a PendingIntent only matches one with the same action.
        notificationManager.cancel(
            REQUEST_CODE_TIME_NOTIFICATION,
            getIntent(
                notificationContent,
                notificationIconName,
                extras,
                "Set time notification"
            )
        )
        val extrasPrepare = Bundle().apply {
            putInt("REQUEST_CODE", REQUEST_CODE_PREPARE_TIME_NOTIFICATION)
        }
        notificationManager.cancel(
            REQUEST_CODE_PREPARE_TIME_NOTIFICATION,
            getIntent(
                notificationContent,
                notificationIconName,
                extrasPrepare,
                "Set prepare time notification"
            )
        )
        // The interval spans yesterday to tomorrow. The code reads exactly indices 0, 1 and 2 of
        // timesByInterval.times. Their order does not matter, because each scheduler picks the
        // minimum time. Tomorrow's entries let an alert be set after today's last time has passed.
        PrayerTimeSdk.facade().getTimesByInterval(
            LocalDate.now().minusDays(1),
            LocalDate.now().plusDays(1)
        ).getOrNull()?.let { timesByInterval ->
            val yesterdayTodayTomorrowTimes =
                timesByInterval.times[0].times + timesByInterval.times[1].times + timesByInterval.times[2].times
            val notificationParams = notificationParamsRepository.get()
            val timesVisible = timesVisibleRepository.get()
            setTimeNotification(
                times = yesterdayTodayTomorrowTimes,
                notificationParams = notificationParams,
                timesVisible = timesVisible,
                notificationContent = notificationContent,
                notificationIconName = notificationIconName
            )
            setPrepareTimeNotification(
                times = yesterdayTodayTomorrowTimes,
                notificationParams = notificationParams,
                timesVisible = timesVisible,
                notificationContent = notificationContent,
                notificationIconName = notificationIconName
            )
        }
    }

    private fun setTimeNotification(
        times: List<TimeModel>,
        notificationParams: Map<TimeNames, NotificationParam>,
        timesVisible: List<Pair<TimeNames, Boolean>>,
        notificationContent: KClass<*>,
        notificationIconName: String
    ) {
        // A time qualifies when its sound is not Disabled, its visibility flag is exactly true,
        // and it is still in the future. For example, with 13:00 and 16:00 visible and the time
        // now 14:00, 16:00 is chosen. Yesterday's entries never pass the future check.
        times.filter { timeModel ->
            notificationParams[timeModel.name]?.sound?.type != NotificationSoundType.Disabled
                    && timesVisible.find { it.first == timeModel.name }?.second == true
                    && timeModel.time.toLocalDateTime().isAfter(LocalDateTime.now())
        }.minByOrNull { it.time }?.let { minTimeModel ->
            val extras = Bundle().apply {
                putSerializable("TIME_NAME", minTimeModel.name)
                putSerializable("TIME", minTimeModel.time)
                putParcelable("VARIANT", TimeNotificationVariant.TIME)
                // getValue throws if the chosen name has no entry in notificationParams.
                putParcelable("SOUND", notificationParams.getValue(minTimeModel.name).sound)
                putInt("REQUEST_CODE", REQUEST_CODE_TIME_NOTIFICATION)
            }
            notificationManager.set(
                minTimeModel.time,
                REQUEST_CODE_TIME_NOTIFICATION, // need for cancel
                getIntent(
                    notificationContent,
                    notificationIconName,
                    extras,
                    "Set time notification"
                )
            )
        }
    }

    /**
     * Like setTimeNotification, but it works on times moved earlier by each name's prepare offset
     * in minutes.
     */
    private fun setPrepareTimeNotification(
        times: List<TimeModel>,
        notificationParams: Map<TimeNames, NotificationParam>,
        timesVisible: List<Pair<TimeNames, Boolean>>,
        notificationContent: KClass<*>,
        notificationIconName: String
    ) {
        // The shift happens before the filter, so the future check uses the shifted time. For
        // example, 16:00 with offset 15 becomes 15:45. If the time is now 15:50, that entry is
        // dropped even though 16:00 has not yet come.
        times
            .map { timeModel ->
                val prepareTimeOffset =
                    notificationParams.getValue(timeModel.name).prepareNotificationParam.offset
                        ?.toLong() ?: 0L
                timeModel.copy(
                    time = timeModel.time.minusMinutes(prepareTimeOffset)
                )
            }
            .filter { timeModel ->
                val prepareNotificationParam =
                    notificationParams.getValue(timeModel.name).prepareNotificationParam
                // Both the prepare sound and the offset must be set. This is the guarantee that
                // makes requireNotNull below always succeed.
                prepareNotificationParam.sound.type != NotificationSoundType.Disabled
                        && prepareNotificationParam.offset != null
                        && timesVisible.find { it.first == timeModel.name }?.second == true
                        && timeModel.time.toLocalDateTime().isAfter(LocalDateTime.now())
            }
            .minByOrNull { it.time }
            ?.let { minTimeModel ->
            val extras = Bundle().apply {
                // The receiver gets the offset, while TIME carries the already shifted time rather
                // than the prayer time itself.
                putInt(
                    "OFFSET",
                    requireNotNull(notificationParams.getValue(minTimeModel.name).prepareNotificationParam.offset)
                )
                putSerializable("TIME_NAME", minTimeModel.name)
                putSerializable("TIME", minTimeModel.time)
                putParcelable("VARIANT", TimeNotificationVariant.PREPARE_TIME)
                putParcelable(
                    "SOUND",
                    notificationParams.getValue(minTimeModel.name).prepareNotificationParam.sound
                )
                putInt("REQUEST_CODE", REQUEST_CODE_PREPARE_TIME_NOTIFICATION)
            }
            // Using the prepare request code keeps this alert separate from the time alert, so
            // each can be cancelled without touching the other.
            notificationManager.set(
                minTimeModel.time,
                REQUEST_CODE_PREPARE_TIME_NOTIFICATION, // need for cancel
                getIntent(
                    notificationContent,
                    notificationIconName,
                    extras,
                    "Set prepare time notification"
                )
            )
        }
    }

    /**
     * These values are the identities of the two scheduling slots. setNotification's cancels match
     * a scheduled alert only if the same codes are used.
     */
    companion object {
        const val REQUEST_CODE_TIME_NOTIFICATION = 101
        const val REQUEST_CODE_PREPARE_TIME_NOTIFICATION = 102
    }
}

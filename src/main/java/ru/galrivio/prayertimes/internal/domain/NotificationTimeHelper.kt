/*
 * Schedules the next prayer-time notification and the next advance "prepare" notification through
 * a shared NotificationManager. setNotification builds one intent aimed at
 * NotificationShowService, with an optional content PendingIntent and icon, and cancels both
 * alarms. It then loads prayer times for yesterday through tomorrow from the facade. The combined
 * list, the per-name notification params and the visibility list go to two schedulers. Each picks
 * the earliest future qualifying time, writes its extras into the same intent and calls set. The
 * prepare scheduler runs second, so it overwrites the shared keys the first one wrote.
 */
package ru.galrivio.prayertimes.internal.domain

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import java.time.LocalDate
import kotlin.reflect.KClass
import ru.galrivio.prayertimes.api.PrayerTimeFacade
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesByIntervalResult
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.data.repository.NotificationParamsRepository
import ru.galrivio.prayertimes.internal.data.repository.TimesVisibleRepository
import ru.galrivio.prayertimes.internal.data.service.NotificationShowService
import ru.galrivio.prayertimes.internal.data.util.currentByZone
import ru.galrivio.prayertimes.internal.domain.model.TimeNotificationVariant

class NotificationTimeHelper(val context: Context) {

    private val notificationManager = NotificationManager(context)
    private val notificationParamsRepository = NotificationParamsRepository(context)
    private val timesVisibleRepository = TimesVisibleRepository.getInstance(context)

    fun setNotification(
        notificationContent: KClass<*>?,
        notificationIconRes: Int?
    ){
        val notificationIntent = Intent(context, NotificationShowService::class.java)
        val bundle = Bundle()
        with(bundle) {
            notificationContent?.let {
                putParcelable("CONTENT_INTENT", createContentIntent(it))
            }
            notificationIconRes?.let { putInt("ICON_RES", it) }
        }
        notificationIntent.putExtras(bundle)

        // Both alarms are cancelled first because either scheduler may return early, and then no
        // stale alarm should remain.
        notificationManager.cancel(REQUEST_CODE_TIME_NOTIFICATION, notificationIntent)
        notificationManager.cancel(REQUEST_CODE_PREPARE_TIME_NOTIFICATION, notificationIntent)

        // Three days around today's local date give a next time even late in the evening. Times
        // already past are dropped later.
        val from = LocalDate.now().minusDays(1)
        val to = LocalDate.now().plusDays(1)

        val timesByInterval = (PrayerTimeFacadeImpl.getInstance() as PrayerTimeFacade).getTimesByInterval(from, to)

        // On any non-success result, nothing is rescheduled after the cancels above.
        if (timesByInterval !is TimesByIntervalResult.Success) return

        // Reads day entries 0, 1 and 2 only, so the result must hold at least three days.
        val list = timesByInterval.times[0].times + timesByInterval.times[1].times + timesByInterval.times[2].times

        val notificationParams = notificationParamsRepository.get()
        val timesVisible = timesVisibleRepository.get()

        setTimeNotification(
            list,
            notificationParams,
            timesVisible,
            notificationIntent
        )
        setPrepareTimeNotification(
            list,
            notificationParams,
            timesVisible,
            notificationIntent
        )
    }

    private fun setTimeNotification(
        list: List<TimeModel>,
        notificationParams: Map<TimeNames, NotificationParam>,
        timesVisible: List<Pair<TimeNames, Boolean>>,
        baseIntent: Intent
    ) {
        // A time qualifies only if its sound is not Disabled and a visibility entry exists with
        // true. A name missing from timesVisible counts as hidden. It must also still be ahead of
        // the current time in its zone. Example: with 05:00 yesterday, 13:00 today and now 12:00,
        // 13:00 is chosen.
        val minTimeModel = list.filter {
            notificationParams[it.name]?.sound?.type != NotificationSoundType.Disabled &&
            timesVisible.find { timeVisible -> timeVisible.first == it.name }?.second == true &&
            it.time.isAfter(currentByZone(it.time))
        }.minByOrNull { it.time } ?: return

        Log.d("NotificationTAG", "setTimeNotification: $minTimeModel")
        // The extras attached in setNotification are read back, extended and reattached below.
        val bundle = requireNotNull(baseIntent.extras)
        with(bundle) {
            putSerializable("TIME_NAME", minTimeModel.name)
            putSerializable("TIME", minTimeModel.time)
            putParcelable(
                "VARIANT",
                TimeNotificationVariant.TIME
            )
            putParcelable(
                "SOUND",
                notificationParams.getValue(minTimeModel.name).sound
            )
            // The request code travels in the extras as well as being passed to set, so the
            // receiver can tell the two alarms apart.
            putInt("REQUEST_CODE", REQUEST_CODE_TIME_NOTIFICATION)
        }
        baseIntent.putExtras(bundle)
        notificationManager.set(
            minTimeModel.time,
            REQUEST_CODE_TIME_NOTIFICATION,
            baseIntent
        )
    }

    private fun setPrepareTimeNotification(
        list: List<TimeModel>,
        notificationParams: Map<TimeNames, NotificationParam>,
        timesVisible: List<Pair<TimeNames, Boolean>>,
        baseIntent: Intent
    ) {
        // Shift each time earlier by its prepare-notification offset in minutes
        val minTimeModel = list
            .map {
                // Example: a time at 18:30 with offset 15 becomes 18:15. A null offset gives 0
                // here, but the filter below removes such entries.
                it.copy(
                    time = it.time.minusMinutes(
                        notificationParams
                            .getValue(it.name)
                            .prepareNotificationParam
                            .offset
                            ?.toLong() ?: 0
                    )
                )
            }
            .filter {
                // The checks use the shifted time. So a prepare alarm can be chosen while its
                // prayer time is still ahead.
                notificationParams
                    .getValue(it.name)
                    .prepareNotificationParam
                    .sound.type != NotificationSoundType.Disabled &&
                    notificationParams
                        .getValue(it.name)
                        .prepareNotificationParam
                        .offset != null &&
                    timesVisible.find { timeVisible -> timeVisible.first == it.name }?.second == true &&
                    it.time.isAfter(currentByZone(it.time))
            }
            .minByOrNull { it.time } ?: return

        Log.d(
            "NotificationTAG",
            "setPrepareTimeNotification: ${
                minTimeModel
            }?."
        )
        val sound = notificationParams
            .getValue(minTimeModel.name)
            .prepareNotificationParam
            .sound
        // Cannot be null here, because the filter kept only entries with a non-null offset.
        val offset = requireNotNull(
            notificationParams.getValue(minTimeModel.name).prepareNotificationParam.offset
        )
        val bundle = requireNotNull(baseIntent.extras)
        with(bundle) {
            // Unlike the time variant, this one carries OFFSET, and TIME holds the already shifted
            // moment.
            putInt("OFFSET", offset)
            putSerializable("TIME", minTimeModel.time)
            putParcelable(
                "VARIANT",
                TimeNotificationVariant.PREPARE_TIME
            )
            putParcelable(
                "SOUND",
                sound
            )
            putSerializable("TIME_NAME", minTimeModel.name)
            putInt("REQUEST_CODE", REQUEST_CODE_PREPARE_TIME_NOTIFICATION)
        }
        baseIntent.putExtras(bundle)
        notificationManager.set(
            minTimeModel.time,
            REQUEST_CODE_PREPARE_TIME_NOTIFICATION,
            baseIntent
        )
    }

    private fun createContentIntent(notificationContent: KClass<*>): PendingIntent {
        // Opening the content activity starts a new task and clears any existing one.
        val intent = Intent(context, notificationContent.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
        // reused and its extras replaced.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        /**
         * Separate codes keep the time alarm and the prepare alarm independent, so each can be set
         * or cancelled alone.
         */
        const val REQUEST_CODE_TIME_NOTIFICATION = 101
        const val REQUEST_CODE_PREPARE_TIME_NOTIFICATION = 102
    }
}

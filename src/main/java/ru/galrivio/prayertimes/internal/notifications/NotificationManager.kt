/*
 * Schedules and cancels exact broadcast alarms identified by a request code and intent. set turns
 * the target time into an epoch instant and registers a wake-up alarm; cancel removes any alarm
 * matching the same code and intent under each flag combination it checks.
 */
package ru.galrivio.prayertimes.internal.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import ru.galrivio.prayertimes.internal.prayertime.util.toEpochMilli

class NotificationManager(
    private val applicationContext: Context
) {
    private val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun set(
        time: ZonedDateTime,
        requestCode: Int,
        intent: Intent
    ) {
        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent, so the broadcast
        // carries this intent's extras.
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            requestCode,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The gap is measured between local wall-clock times, ignoring offsets: if the device
        // clock reads 12:00 and time's local part is 13:00 in any zone, the gap is one hour.
        val nowLocalDateTime = LocalDateTime.now()
        val timeLocalDateTime = time.toLocalDateTime()
        val millsBetweenPrayer =
            ChronoUnit.MILLIS.between(nowLocalDateTime, timeLocalDateTime)

        // Adding that gap to the current epoch makes the alarm fire when the device's local clock
        // reaches time's local wall-clock reading.
        val timeWithoutTZ = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(System.currentTimeMillis() + millsBetweenPrayer),
            time.zone
        )

        // One extra second is added, so the example above fires one hour and one second from now.
        val triggerAtMillis = timeWithoutTZ.toEpochMilli() + 1000

        Log.d(
            "NotificationTAG",
            "set:\n" +
                    "time = $time\n" +
                    "requestCode = $requestCode\n" +
                    "extras = ${intent.extras}"
        )

        // RTC_WAKEUP with setExactAndAllowWhileIdle wakes the device and may fire even in idle
        // mode.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    fun cancel(
        requestCode: Int,
        intent: Intent
    ) {
        Log.d(
            "NotificationTAG",
            "cancel:\n" +
                    "requestCode = $requestCode\n" +
                    "extras = ${intent.extras}"
        )

        // Alarms may have been registered with any of these flag combinations
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            requestCode,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val oldPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val old2PendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // AlarmManager removes alarms whose PendingIntent matches the code and intent, so
        // cancelling all three covers every listed flag combination.
        alarmManager.cancel(pendingIntent)
        alarmManager.cancel(oldPendingIntent)
        alarmManager.cancel(old2PendingIntent)
    }
}

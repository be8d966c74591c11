/*
 * Schedules and cancels exact wake-up alarms that start a foreground service. Both methods rebuild
 * the same PendingIntent, so a given requestCode and intent pair identifies one alarm.
 */
package ru.galrivio.prayertimes.internal.domain

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.time.ZonedDateTime
import ru.galrivio.prayertimes.internal.data.util.toEpochMilli

internal class NotificationManager(private val applicationContext: Context) {

	private val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

	fun set(time: ZonedDateTime, requestCode: Int, intent: Intent) {
		val pendingIntent =
			PendingIntent.getForegroundService(applicationContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
		// RTC_WAKEUP uses wall-clock milliseconds and wakes the device, even in Doze. toEpochMilli
		// keeps only whole seconds.
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.toEpochMilli(), pendingIntent)
	}

	/**
	 * The requestCode and an equal intent (same action, data and component) must match those given
	 * to set, or no alarm is found.
	 */
	fun cancel(requestCode: Int, intent: Intent) {
		val pendingIntent =
			PendingIntent.getForegroundService(applicationContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
		alarmManager.cancel(pendingIntent)
	}
}

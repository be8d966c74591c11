/*
 * Declares the public surface an app uses for prayer times: settings held as mutable properties
 * (madhhab, visible times, iqama and notification parameters), flows of shown times and the next
 * time, a sound player, and lookups that return Result instead of throwing.
 */
package ru.galrivio.prayertimes.api

import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.prayertimes.api.models.IqamaParam
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult
import ru.galrivio.prayertimes.api.models.TimesByIntervalResult
import ru.galrivio.prayertimes.api.models.TimesResult

public interface PrayerTimeFacade {
    public val showTimes: Flow<List<TimeNames>>

    public var followJuristicMethod: Madhhab?

    public var timesVisible: List<Pair<TimeNames, Boolean>>

    public val player: PrayerTimePlayer

    public var iqamaParams: Map<TimeNames, IqamaParam>?

    public val timesAndNextTime: Flow<Result<TimesAndNextTimeResult>>

    public var notificationParams: Map<TimeNames, NotificationParam>

    public suspend fun onStart(): Job?

    public var notificationEnabled: Boolean

    /**
     * Set together with notificationEnabled and notificationContent by
     * PrayerTimeSdk.enableNotification.
     */
    public var notificationSmallIconName: String?

    public var notificationContent: KClass<*>?

    public fun getTimesByInterval(
        startDate: LocalDate,
        endDate: LocalDate,
        iPlacemark: IPlacemark? = null,
    ): Result<TimesByIntervalResult>

    /**
     * The default LocalDate.now() is evaluated on each call, so omitting date means today in the
     * system default zone at the moment of the call.
     */
    public fun getTimes(
        date: LocalDate = LocalDate.now(),
        iPlacemark: IPlacemark? = null,
    ): Result<TimesResult>

    public fun getTimesAndNextTime(
        date: LocalDate = LocalDate.now(),
        iPlacemark: IPlacemark? = null,
    ): Result<TimesAndNextTimeResult>

    public suspend fun onStartLifecycle(): Job?

    public companion object {
        // A const, so an app can refer to this same channel id when it sets up or looks up the
        // notification channel.
        public const val TIME_NOTIFICATION_CHANNEL_ID: String = "prayer_time_notification_channel_id"
    }

}

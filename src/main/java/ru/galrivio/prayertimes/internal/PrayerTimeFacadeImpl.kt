/*
 * Serves prayer times to the app. Each query picks a placemark, which is either the one passed in
 * or the current location. It fails early when the subscription is off or no placemark is known,
 * and otherwise reads azan, iqama and next-time data from the repositories. Results go into one
 * state flow, stamped with the current millis. Setters persist a value on a background scope and
 * then call updateParams, which recomputes that result and refreshes the notification. The init
 * block routes location, permission and subscription changes into the same path, and onStart
 * drives the player timer and the midnight recompute.
 */
package ru.galrivio.prayertimes.internal

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import javax.inject.Inject
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import ru.galrivio.iasubscriptions.api.IASubscriptions
import ru.galrivio.iasubscriptions.api.model.IASubscriptionsException
import ru.galrivio.location.api.LocationFacadeApi
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeFacade
import ru.galrivio.prayertimes.api.PrayerTimePlayer
import ru.galrivio.prayertimes.api.models.IAPrayerTimeException
import ru.galrivio.prayertimes.api.models.IqamaParam
import ru.galrivio.prayertimes.api.models.IqamaParam.Companion.time
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult
import ru.galrivio.prayertimes.api.models.TimesByIntervalResult
import ru.galrivio.prayertimes.api.models.TimesResult
import ru.galrivio.prayertimes.internal.notifications.NotificationParamsRepository
import ru.galrivio.prayertimes.internal.notifications.NotificationTimeHelper
import ru.galrivio.prayertimes.internal.notifications.presentation.util.createTimeNotificationChannel
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler
import ru.galrivio.prayertimes.internal.prayertime.repository.IqamaParamsRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.MadhabRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesRepository
import ru.galrivio.prayertimes.internal.prayertime.repository.TimesVisibleRepository
import ru.galrivio.prayertimes.internal.prayertime.util.toEpochMilli

internal class PrayerTimeFacadeImpl @Inject constructor(
  internal val applicationContext: Context,
  val prayerTimeAnalyticsService: PrayerTimeAnalyticsService?,
  internal val locationFacadeApi: LocationFacadeApi,
  private val madhabRepository: MadhabRepository,
  private val timesRepository: TimesRepository,
  private val timesVisibleRepository: TimesVisibleRepository,
  private val notificationTimeHelper: NotificationTimeHelper,
  private val notificationParamsRepository: NotificationParamsRepository,
  private val prayerTimePlayer: PrayerTimePlayerImpl,
  private val iaSubscriptions: IASubscriptions,
  private val iqamaParamsRepository: IqamaParamsRepository,
  private val notificationManagerCompat: NotificationManagerCompat,
  internal val prayerParamsHandler: PrayerParamsHandler
) : PrayerTimeFacade {

  /**
   * SupervisorJob keeps one failing listener or setter coroutine from cancelling the other
   * children launched here. The children block in the repositories, so they run on IO, which
   * keeps a thread free for the storage writes that the blocked ones wait for.
   */
  internal val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  // Mirrors the subscription state; while false every query fails with AccountDisabled
  private var authorized = true

  override var followJuristicMethod: Madhhab?
    get() = madhabRepository.get()
    set(value) {
      // The setter returns before the repository is written, so a get right after a set may still
      // read the old value.
      coroutineScope.launch {
        madhabRepository.set(value)
        updateParams()
      }
    }

  override var timesVisible: List<Pair<TimeNames, Boolean>>
    get() = timesVisibleRepository.get()
    set(value) {
      coroutineScope.launch {
        // Emitting before persisting lets showTimes observers see the change without waiting for
        // storage.
        _showTimes.emit(value)
        timesVisibleRepository.set(value)
        updateParams()
      }
    }

  /**
   * Null means not loaded yet; showTimes fills it from the repository the first time it is
   * collected.
   */
  private val _showTimes = MutableStateFlow<List<Pair<TimeNames, Boolean>>?>(null)

  /**
   * Keeps only names flagged true, so [A to true, B to false] becomes [A].
   */
  override val showTimes: Flow<List<TimeNames>> = _showTimes
    .onEach { result ->
      if (result == null) {
        // The null itself is filtered out below; this emit starts a second pass that carries the
        // stored list.
        _showTimes.emit(timesVisible)
      }
    }
    .filterNotNull()
    .map { result -> result.filter { it.second }.map { it.first } }

  override var notificationParams: Map<TimeNames, NotificationParam>
    get() = notificationParamsRepository.get()
    set(value) {
      coroutineScope.launch {
        notificationParamsRepository.set(value)
        prayerTimePlayer.clearCache(notificationParams)
        updateParams()
      }
    }
  /**
   * When this is true, updateNotification needs notificationContent and notificationSmallIconName
   * to be non-null, or requireNotNull throws IllegalArgumentException.
   */
  override var notificationEnabled: Boolean = false
  override var notificationSmallIconName: String? = null
  override var notificationContent: KClass<*>? = null

  internal var nextTimeJob: Job? = null

  /**
   * The timestamp makes every update a distinct value, so collectors rerun even when the
   * recomputed result equals the previous one.
   */
  private val _timesAndNextTime =
    MutableStateFlow<Pair<Result<TimesAndNextTimeResult>, Long>?>(null)

  override val timesAndNextTime: Flow<Result<TimesAndNextTimeResult>> = _timesAndNextTime
    .map { it?.first }
    .onEach { result ->
      if (result == null) {
        // On first collection, the initial null triggers the first computation.
        updateTimesAndNextTime(getTimesAndNextTime())
      }
    }
    .filterNotNull()
    .map { value ->
      if (!authorized) {
        Result.failure(IASubscriptionsException.AccountDisabled())
      } else {
        value
      }
    }

  override var iqamaParams: Map<TimeNames, IqamaParam>?
    get() = iqamaParamsRepository.get()
    set(value) {
      // Unlike the other setters, the write happens synchronously, and only the refresh runs on
      // IO.
      if (value.isNullOrEmpty()) {
        iqamaParamsRepository.delete()
      } else {
        iqamaParamsRepository.set(value)
      }
      coroutineScope.launch(Dispatchers.IO) {
        updateParams()
      }
    }

  override val player: PrayerTimePlayer = prayerTimePlayer

  init {
    // The notification channel is created before any notification can be posted.
    notificationManagerCompat.createTimeNotificationChannel()
    enqueuePrayerParamsWork()
    locationFacadeApi.didUpdateLocation.onEach {
      updateParams()
    }.launchIn(coroutineScope)
    locationFacadeApi.authorizationStatusFlow.onEach {
      // A permission change can switch the failure between LocationDisabled and PlacemarkIsNull
      // and can change isCurrentLocation, so the result is rebuilt.
      updateTimesAndNextTime(getTimesAndNextTime())
    }.launchIn(coroutineScope)
    iaSubscriptions.isEnabled().onEach {
      authorized = it
      // Only the switch to disabled forces a recompute; after re-enabling, the last stored value
      // stays until another update.
      if (!it) {
        updateTimesAndNextTime(getTimesAndNextTime())
      }
    }.launchIn(coroutineScope)
  }

  override suspend fun onStart(): Job = supervisorScope {
    launch {
      timesAndNextTime.collectLatest {
        // Cancelling the pending timer ensures only one wait for the next prayer exists at a time.
        nextTimeJob?.cancel()
        val result = it.getOrNull() ?: return@collectLatest
        // The next time is in epoch millis, so a next time of now + 90000 gives a 90 s delay; a
        // failure schedules nothing.
        val delayMillis = result.nextTime.time.toEpochMilli() - System.currentTimeMillis()
        if (delayMillis > 0) {
          nextTimeJob = launch {
            // The current time is cleared while waiting and then set from a fresh result once the
            // delay ends.
            prayerTimePlayer.updateCurrentTime(null)
            delay(delayMillis)
            prayerTimePlayer.updateCurrentTime(getTimesAndNextTime())
          }
        } else {
          // The next time has already passed, so the player is updated at once.
          prayerTimePlayer.updateCurrentTime(getTimesAndNextTime())
        }
      }
    }
    launch {
      prayerTimePlayer.nowPrayer.collectLatest { getTimesAndNextTime().getOrNull()?.playerTime?.time } }
    launch {
      // combine emits only after both sources have produced a value, so the first updateParams
      // here runs at the first midnight; after that it runs at each midnight and on each change to
      // the automatic-location setting.
      combine(
        locationFacadeApi.automaticallyUpdatedLocationEnabled,
        midnightFlow()
      ) { _, _ -> }.collectLatest { updateParams() }
    }
  }

  override suspend fun onStartLifecycle(): Job = supervisorScope {
    startLocationUpdates()
    launch {
      timesAndNextTime.collectLatest { updateNotification() }
    }
  }

  internal fun updateNotification() {
    // With no placemark or notifications off, nothing is posted.
    if (locationFacadeApi.placemark != null && notificationEnabled) {
      notificationTimeHelper.setNotification(
        requireNotNull(notificationContent),
        requireNotNull(notificationSmallIconName)
      )
    }
  }

  override fun getTimesAndNextTime(date: LocalDate, iPlacemark: IPlacemark?): Result<TimesAndNextTimeResult> {
    if (!authorized) {
      return Result.failure(IASubscriptionsException.AccountDisabled())
    }
    // The placemark is taken from the argument first, then from the current location; if neither
    // exists, the failure type depends on whether location is enabled.
    val placemark = (iPlacemark ?: locationFacadeApi.placemark ?: return if (locationFacadeApi.locationEnabled()) {
      Result.failure(IAPrayerTimeException.PlacemarkIsNull())
    } else {
      Result.failure(IAPrayerTimeException.LocationDisabled())
    })
    val azans = timesRepository.getTimes(date, placemark)
    // Each iqama time is derived from the azan with the same name; first throws
    // NoSuchElementException if no azan matches a key.
    val iqamas = iqamaParams?.map { iqamaParam ->
      val azan = azans.first { it.name == iqamaParam.key }
      return@map TimeModel(
        iqamaParam.key,
        iqamaParam.value.time(
          azan.time
        )
      )
    }
    // The next time depends only on the placemark, so it is the upcoming time even when date is
    // another day.
    val nextTime = timesRepository.getNextTime(placemark)
    // The result is true only when automatic location updates and location services are both
    // enabled.
    val automaticUpdateLocations =
      locationFacadeApi.automaticUpdateLocations && locationFacadeApi.locationEnabled()
    return Result.success(
      TimesAndNextTimeResult(
        times = azans,
        iqamas = iqamas,
        nextTime = nextTime,
        cityName = placemark.iPlacemarkLocale?.name,
        isCurrentLocation = automaticUpdateLocations
      )
    )
  }

  /**
   * The guards follow the same order as getTimesAndNextTime: authorization first, then placemark
   * resolution.
   */
  override fun getTimesByInterval(
    startDate: LocalDate,
    endDate: LocalDate,
    iPlacemark: IPlacemark?
  ): Result<TimesByIntervalResult> {
    if (!authorized) {
      return Result.failure(IASubscriptionsException.AccountDisabled())
    }
    val placemark = (iPlacemark ?: locationFacadeApi.placemark ?: return if (locationFacadeApi.locationEnabled()) {
      Result.failure(IAPrayerTimeException.PlacemarkIsNull())
    } else {
      Result.failure(IAPrayerTimeException.LocationDisabled())
    })
    return Result.success(
      TimesByIntervalResult(
        times = timesRepository.getTimesByInterval(
          startDate = startDate,
          endDate = endDate,
          placemark = placemark
        )
      )
    )
  }

  override fun getTimes(date: LocalDate, iPlacemark: IPlacemark?): Result<TimesResult> {
    if (!authorized) {
      return Result.failure(IASubscriptionsException.AccountDisabled())
    }
    val placemark = (iPlacemark ?: locationFacadeApi.placemark ?: return if (locationFacadeApi.locationEnabled()) {
      Result.failure(IAPrayerTimeException.PlacemarkIsNull())
    } else {
      Result.failure(IAPrayerTimeException.LocationDisabled())
    })
    return Result.success(
      TimesResult.Success(
        times = timesRepository.getTimes(
          date = date,
          placemark = placemark
        )
      )
    )
  }

  // Emits once at every local midnight
  internal suspend fun midnightFlow(
    clock: Clock = Clock.systemDefaultZone()
  ): Flow<Unit> = flow {
    // The delay is recomputed from the clock on every pass, so drift does not accumulate; at
    // 23:59:30, today's 00:00 plus one day is 30000 ms away.
    while (true) {
      val now = ZonedDateTime.now(clock)
      val nextMidnightInstant = now.with(LocalTime.MIDNIGHT).plusDays(1).toInstant()
      delay(Duration.between(now.toInstant(), nextMidnightInstant).toMillis())
      emit(Unit)
    }
  }

  /**
   * The result is published before updateNotification runs, so the notification is refreshed after
   * the state has changed.
   */
  internal suspend fun updateParams() {
    updateTimesAndNextTime(getTimesAndNextTime())
    updateNotification()
  }

  internal fun updateTimesAndNextTime(result: Result<TimesAndNextTimeResult>) {
    // The previous value is ignored; the pair is always replaced with the new result and the
    // current millis.
    _timesAndNextTime.update {
      return@update Pair(
        result,
        System.currentTimeMillis()
      )
    }
  }
}

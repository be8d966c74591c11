/*
 * Computes prayer times for a placemark, either for one day, for a range of days, or for the next
 * upcoming moment. Settings come from PrayerParamsHandler. DYNAMIC params choose a seasonal
 * parameter set and pass it to PrayerTime. TIMETABLE params read fixed per-date strings, derive
 * extra times from them, and borrow a few times from a second dynamic calculation. The
 * repositories supply the chosen madhhab, which overrides the asr rule in both modes, along with
 * the iqama offsets and the set of visible times. getNextTime merges azan and iqama times over
 * three days and picks the earliest one still in the future.
 */
package ru.galrivio.prayertimes.internal.prayertime.repository

import android.os.Build

import androidx.annotation.RequiresApi

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.chrono.HijrahDate
import java.time.format.DateTimeFormatter

import javax.inject.Inject

import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.location.api.model.IPlacemark.Companion.getTimeZone
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.models.IqamaParam.Companion.time
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.NextTimeModel
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesByIntervalModel
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler
import ru.galrivio.prayertimes.internal.prayertime.PrayerTime
import ru.galrivio.prayertimes.internal.prayertime.model.CalendarIdentifier
import ru.galrivio.prayertimes.internal.prayertime.model.DynamicParams
import ru.galrivio.prayertimes.internal.prayertime.model.ParamType
import ru.galrivio.prayertimes.internal.prayertime.model.PrayerParams
import ru.galrivio.prayertimes.internal.prayertime.util.filterShowTimes
import ru.galrivio.prayertimes.internal.prayertime.util.sortByTimeName
import ru.galrivio.prayertimes.internal.prayertime.util.toEpochMilli

/**
 * The analytics service is optional, and when it is null the crash-log calls in getNextTime are
 * skipped.
 */
internal class TimesRepository @Inject constructor(
    private val timesVisibleRepository: TimesVisibleRepository,
    private val madhabRepository: MadhabRepository,
    private val iqamaParamsRepository: IqamaParamsRepository,
    private val prayerParamsHandler: PrayerParamsHandler,
    private val analyticsService: PrayerTimeAnalyticsService?,
) {

    /**
     * Walks day by day from startDate to endDate, both inclusive, producing one entry per day; if
     * startDate is after endDate the list is empty. Params are fetched once and reused for every
     * day, unlike the public single-day getTimes, which fetches them on each call.
     */
    fun getTimesByInterval(startDate: LocalDate, endDate: LocalDate, placemark: IPlacemark): List<TimesByIntervalModel> {
        var date = startDate
        val result = mutableListOf<TimesByIntervalModel>()
        val params = prayerParamsHandler.getParams(placemark)
        while (!date.isAfter(endDate)) {
            result.add(
                TimesByIntervalModel(
                    date = date,
                    times = getTimes(date, placemark, params)
                )
            )
            date = date.plusDays(1)
        }
        return result
    }

    fun getTimes(date: LocalDate, placemark: IPlacemark): List<TimeModel> =
        getTimes(date, placemark, prayerParamsHandler.getParams(placemark))

    fun getNextTime(placemark: IPlacemark): NextTimeModel {
        val azans = mutableListOf<TimeModel>()
        val iqamas = mutableListOf<TimeModel>()
        val params = prayerParamsHandler.getParams(placemark)
        val iqamaParams = iqamaParamsRepository.get()
        val timesVisible = timesVisibleRepository.get().filterShowTimes()
        // Covers yesterday, today and tomorrow: tomorrow supplies the next fajr after today's last
        // time, and yesterday's late times such as midnight or qiyam can fall after today's 00:00.
        for (i in -1..1) {
            val date = LocalDate.now().plusDays(i.toLong())
            val times = getTimes(date, placemark, params)
            // Each iqama entry maps a time name to an offset rule, and its time is derived from
            // that day's azan of the same name; first throws if the name is missing from the day's
            // times.
            if (iqamaParams != null) {
                val iqamaTimes = iqamaParams.map {
                    val azanTime = times.first { time -> time.name == it.key }.time
                    TimeModel(it.key, it.value.time(azanTime))
                }
                iqamas.addAll(iqamaTimes)
            }
            azans.addAll(times)
        }
        // Keeps only names the user shows and times strictly after now, compared as instants, so
        // the place's zone may differ from the device's.
        val filterAzans = azans.filter { timesVisible.contains(it.name) && it.time.isAfter(ZonedDateTime.now()) }
        // These entries are written to the crash log before the non-null assertion below, so a
        // failure there carries its inputs.
        analyticsService?.crashLog("azans = $azans")
        analyticsService?.crashLog("time = ${LocalDateTime.now()}")
        analyticsService?.crashLog("timesVisible = $timesVisible")
        analyticsService?.crashLog("filterAzans = $filterAzans")
        // Requires at least one visible future azan across the three days; an empty list throws
        // here.
        val nextAzan = filterAzans.minByOrNull { it.time }!!
        val filterIqamas = iqamas.filter { timesVisible.contains(it.name) && it.time.isAfter(ZonedDateTime.now()) }
        val nextIqama = filterIqamas.minByOrNull { it.time }
        return if (nextIqama != null) {
            // On a tie the azan wins, so an iqama with a zero offset never hides its azan.
            if (nextAzan.time.isBefore(nextIqama.time) || nextAzan.time.isEqual(nextIqama.time))
                NextTimeModel(nextAzan.name, nextAzan.time, NextTimeModel.TimeType.AZAN)
            else
                NextTimeModel(nextIqama.name, nextIqama.time, NextTimeModel.TimeType.IQAMA)
        } else {
            NextTimeModel(nextAzan.name, nextAzan.time, NextTimeModel.TimeType.AZAN)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getTimes(date: LocalDate, placemark: IPlacemark, params: PrayerParams): List<TimeModel> {
        val zoneId = placemark.getTimeZone(LocalDate.now())
        // A null madhhab means each parameter set keeps its own juristic method.
        val followJuristicMethod = madhabRepository.get()
        val times = when (params.paramType) {
            ParamType.DYNAMIC -> {
                val dynamicParams = params.getDynamicParams(date, followJuristicMethod)
                PrayerTime().getTimes(
                    location = placemark.iLocation.upgradeLocation(dynamicParams.location),
                    dynamicParams = dynamicParams,
                    date = date,
                    zoneId = zoneId,
                ).map { TimeModel(it.key, it.value) }
            }
            ParamType.TIMETABLE -> getTimesToTimeTable(
                date = date,
                zoneId = zoneId,
                placemark = placemark,
                params = params,
                followJuristicMethod = followJuristicMethod,
            ).map { TimeModel(it.key, it.value) }.toMutableList()
        }
        return times.sortByTimeName()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getTimesToTimeTable(
        date: LocalDate,
        zoneId: ZoneId,
        placemark: IPlacemark,
        params: PrayerParams,
        followJuristicMethod: Madhhab?,
    ): Map<TimeNames, ZonedDateTime> {
        // Timetable keys have no year and no zero padding, so March 7 becomes "3/7". The next
        // day's row is needed because midnight and qiyam lie between this maghrib and the next
        // fajr, and both rows must exist or the assertions below throw.
        val currentDate = DateTimeFormatter.ofPattern("M/d").format(date)
        val currentTimes = requireNotNull(params.timeTable)[currentDate]
        val nextDate = DateTimeFormatter.ofPattern("M/d").format(date.plusDays(1))
        val nextTimes = requireNotNull(params.timeTable)[nextDate]
        val times = convert(date, currentTimes!!, nextTimes!!, zoneId)
        // A second calculation with PrayerParams.mwl(null) supplies what the table lacks. Its asr
        // replaces the table's only when a madhhab is chosen, and duha, zenith and karāhah are
        // copied only if that calculation produced them.
        val dynamicTimes = getTimes(
            date,
            placemark,
            PrayerParams.mwl(null)
        )
        if (followJuristicMethod != null) {
            times[TimeNames.ASR] = dynamicTimes.first { it.name == TimeNames.ASR }.time
        }
        dynamicTimes.firstOrNull { it.name == TimeNames.DUHA }?.apply { times[TimeNames.DUHA] = this.time }
        dynamicTimes.firstOrNull { it.name == TimeNames.ZENITH }?.apply { times[TimeNames.ZENITH] = this.time }
        dynamicTimes.firstOrNull { it.name == TimeNames.KARĀHAH }?.apply { times[TimeNames.KARĀHAH] = this.time }
        return times
    }

    /**
     * @param currentDay - prayer times from current day 00:00:00 to current day 24:00:00
     * @param nextDay - prayer times from next day 00:00:00 to next day 24:00:00
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun convert(date: LocalDate, currentDay: List<String>, nextDay: List<String>, zoneId: ZoneId): MutableMap<TimeNames, ZonedDateTime> {
        // Row columns are read as 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4 maghrib and 5 isha; imsak
        // reuses fajr and sunset reuses maghrib. alḌaḥwaAlKubrā is the midpoint of fajr and
        // maghrib, so fajr 04:00 and maghrib 20:00 give 12:00.
        val maghrib = convertTime(date, currentDay[4], zoneId)
        val alḌaḥwaAlKubrā = Instant
            .ofEpochSecond(
                (convertTime(date, currentDay[0], zoneId).toEpochSecond() + maghrib.toEpochSecond()) / 2
            )
            .atZone(maghrib.zone)
        val fajrNextDay = convertTime(date.plusDays(1), nextDay[0], zoneId)
        // Midnight is halfway from maghrib to the next day's fajr, so 20:00 and 04:00 give 00:00
        // of the next date.
        val midnight = Instant.ofEpochMilli(
            (maghrib.toEpochMilli() + fajrNextDay.toEpochMilli()) / 2
        ).atZone(zoneId)
        // Qiyam lies two thirds of the way through the same night: 8 hours times 2/3 is 5h20m, so
        // a 20:00 maghrib gives 01:20.
        val qiyam = Instant.ofEpochMilli(
            (maghrib.toEpochMilli() + (fajrNextDay.toEpochMilli() - maghrib.toEpochMilli()) * 2 / 3)
        ).atZone(zoneId)
        return mutableMapOf<TimeNames, ZonedDateTime>().apply {
            put(TimeNames.IMSAK, convertTime(date, currentDay[0], zoneId))
            put(TimeNames.FAJR, convertTime(date, currentDay[0], zoneId))
            put(TimeNames.SUNRISE, convertTime(date, currentDay[1], zoneId))
            put(TimeNames.AL_DAWHA_AL_KUBRĀ, alḌaḥwaAlKubrā)
            put(TimeNames.DHUHR, convertTime(date, currentDay[2], zoneId))
            put(TimeNames.ASR, convertTime(date, currentDay[3], zoneId))
            put(TimeNames.SUNSET, convertTime(date, currentDay[4], zoneId))
            put(TimeNames.MAGHRIB, convertTime(date, currentDay[4], zoneId))
            put(TimeNames.ISHA, convertTime(date, currentDay[5], zoneId))
            put(TimeNames.MIDNIGHT, midnight)
            put(TimeNames.QIYAM, qiyam)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun convertTime(date: LocalDate, time: String, zoneId: ZoneId): ZonedDateTime {
        // Hour and minute may have one or two digits, so "4:05" parses. ZonedDateTime.of then
        // places the time on the given date in zoneId, moving any time that falls in a
        // daylight-saving gap later by the gap's length.
        val localTime = LocalTime.parse(time, DateTimeFormatter.ofPattern("H:m"))
        return ZonedDateTime.of(date, localTime, zoneId)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun PrayerParams.getDynamicParams(date: LocalDate, followJuristicMethod: Madhhab?): DynamicParams {
        // Picks the first parameter set whose key matches the date, and first throws if none
        // matches. Gregorian keys are day ranges and Umm al-Qura keys are month ranges.
        return when (this.calendar) {
            CalendarIdentifier.GREGORIAN -> {
                dynamicParams!!
                    .filter { it.key.containsGregorian(date) }
                    .values
                    .first()
            }
            CalendarIdentifier.ISLAMIC_UMM_AL_QURA -> {
                dynamicParams!!
                    .filter { it.key.containsIslamic(date) }
                    .values
                    .first()
            }
        }.apply {
            // apply writes the madhhab into the DynamicParams object held inside params, not into
            // a copy, so it stays set for later calls that use the same params.
            if (followJuristicMethod != null) this.juristicMethod = followJuristicMethod
        }
    }

    /**
     * A key looks like "1/1-2/29"; both ends get the date's year, and the range is inclusive at
     * both ends.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun String.containsGregorian(localDate: LocalDate): Boolean {
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy/M/d")
        // In a non-leap year "2/29" becomes "2/28", because parsing February 29 there would fail;
        // "1/1-2/29" turns into "1/1-2/28", while "12/29" stays.
        val mKey = this.replace(Regex("\\b2/29"), "2/${LocalDate.of(localDate.year, 2, 1).lengthOfMonth()}")
        val dates = mKey.split("-").toTypedArray()
        dates[0] = localDate.year.toString() + "/" + dates[0]
        dates[1] = localDate.year.toString() + "/" + dates[1]
        val startDate = LocalDate.parse(dates[0], dateFormatter)
        val endDate = LocalDate.parse(dates[1], dateFormatter)
        return (localDate.isEqual(startDate) || localDate.isAfter(startDate)) && (localDate.isEqual(endDate) || localDate.isBefore(endDate))
    }

    /**
     * The key is an inclusive Hijri month range such as "9-10". The date is converted with
     * HijrahDate and only its month number is compared, so year and day are ignored.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun String.containsIslamic(date: LocalDate): Boolean {
        val months = this.split("-").toTypedArray()
        val currentMonth = DateTimeFormatter.ofPattern("M")
            .format(HijrahDate.from(date))
            .toInt()
        return months[0].toInt() <= currentMonth && currentMonth <= months[1].toInt()
    }

    /**
     * Builds an Android Location for PrayerTime, taking latitude and longitude from the season's
     * location when present and from the placemark otherwise. Altitude falls back to 0.0, not to
     * the placemark's value.
     */
    private fun ILocation.upgradeLocation(location: ru.galrivio.prayertimes.internal.prayertime.model.Location?) = android.location.Location("upgrade_location").also {
        it.latitude = location?.latitude ?: this.latitude
        it.longitude = location?.longitude ?: this.longitude
        it.altitude = location?.altitude ?: 0.0
    }
}

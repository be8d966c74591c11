/*
 * Builds daily prayer time lists for a placemark. Times are either calculated by PrayerTime from
 * date-dependent dynamic parameters or read from a month/day timetable. The public methods load
 * PrayerParams for the placemark's location once and pass them to the private getTimes, which
 * picks a branch by paramType and sorts the result by time name. getNextTime gathers three days of
 * times, keeps the names allowed by the visibility settings and returns the earliest one that is
 * still ahead. A madhhab chosen in MadhabRepository overrides the juristic method of dynamic
 * params and replaces Asr in timetable results.
 */
package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import android.location.Location
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Month
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.chrono.HijrahDate
import java.time.format.DateTimeFormatter
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.location.api.model.IPlacemark.Companion.getTimeZone
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesByIntervalModel
import ru.galrivio.prayertimes.internal.data.PrayerTime
import ru.galrivio.prayertimes.internal.data.model.CalendarIdentifier
import ru.galrivio.prayertimes.internal.data.model.DynamicParams
import ru.galrivio.prayertimes.internal.data.model.ParamType
import ru.galrivio.prayertimes.internal.data.model.PrayerParams
import ru.galrivio.prayertimes.internal.data.util.currentByZone
import ru.galrivio.prayertimes.internal.data.util.filterShowTimes
import ru.galrivio.prayertimes.internal.data.util.sortByTimeName
import ru.galrivio.prayertimes.internal.data.util.toEpochMilli

internal class TimesRepository(
    val applicationContext: Context,
    private val prayerParamsRepository: PrayerParamsRepository,
) {

    /**
     * Both settings repositories are read on every calculation rather than cached as values, so a
     * changed visibility set or madhhab takes effect on the next call.
     */
    private val timesVisibleRepository = TimesVisibleRepository.getInstance(applicationContext)
    private val madhabRepository = MadhabRepository.getInstance(applicationContext)

    fun getTimesByInterval(startDate: LocalDate, endDate: LocalDate, placemark: IPlacemark): List<TimesByIntervalModel> {
        val timesList = mutableListOf<TimesByIntervalModel>()
        val params = prayerParamsRepository.getPrayerParams(placemark.iLocation)
        var date = startDate
        // Both ends are included, so 3/1 to 3/3 yields three entries, and a startDate after
        // endDate yields an empty list; params are fetched once and reused for every day.
        while (date.isBefore(endDate) || date.isEqual(endDate)) {
            timesList.add(TimesByIntervalModel(date, getTimes(date, placemark, params)))
            date = date.plusDays(1)
        }
        return timesList
    }

    fun getTimes(date: LocalDate, placemark: IPlacemark): List<TimeModel> {
        val params = prayerParamsRepository.getPrayerParams(placemark.iLocation)
        return getTimes(date, placemark, params)
    }

    fun getNextTime(placemark: IPlacemark): TimeModel {
        val times = mutableListOf<TimeModel>()
        val params = prayerParamsRepository.getPrayerParams(placemark.iLocation)
        // Yesterday, today and tomorrow are all collected, so a time from yesterday that falls
        // after midnight, such as midnight or qiyam, can still be next, and tomorrow's Fajr is
        // available late in the evening.
        val timesVisible = filterShowTimes(timesVisibleRepository.get())
        (-1..1L).forEach { dayOffset ->
            times.addAll(
                getTimes(
                    date = LocalDate.now().plusDays(dayOffset),
                    placemark = placemark,
                    params = params,
                ).filter { timesVisible.contains(it.name) } // Показывать только разрешенные времена для отображения
            )
        }
        // Each time is compared with currentByZone for its own zone; the !! throws when nothing is
        // left, for example when no names are visible.
        return times
            .filter { it.time.isAfter(currentByZone(it.time)) } // Позже текущего времени
            .minByOrNull { it.time }!! // Минимальное время
    }

    private fun getTimes(date: LocalDate, placemark: IPlacemark, params: PrayerParams): List<TimeModel> {
        val timeZone = placemark.getTimeZone(LocalDate.now())
        val juristicMethod = madhabRepository.get()
        val times: List<TimeModel> = when (params.paramType) {
            ParamType.DYNAMIC -> {
                val dynamicParams = getDynamicParams(params, date, juristicMethod)
                val location = upgradeLocation(placemark.iLocation, dynamicParams.location)
                PrayerTime()
                    .getTimes(location, dynamicParams, date, timeZone)
                    .map { TimeModel(it.key, it.value) }
            }

            ParamType.TIMETABLE -> {
                val timeTable = params.timeTable!!
                val times = getTimesToTimeTable(date, timeTable, timeZone)
                    .map { TimeModel(it.key, it.value) }
                    .toMutableList()
                // When a madhhab is set, the recursive getTimes with MWL params supplies Asr,
                // which is written into the mutable TimeModel.time of the timetable entry if that
                // entry exists.
                if (juristicMethod != null) { // Берем аср из расчета MWL с учетом выбранного мазхаба
                    val dynamicTimes = getTimes(date, placemark, PrayerParams.mwl(placemark.iLocation))
                    times.firstOrNull { it.name == TimeNames.ASR }?.time =
                        dynamicTimes.first { it.name == TimeNames.ASR }.time
                }
                times
            }
        }
        return times.sortByTimeName()
    }

    /**
     * Получить времена по расписанию
     */
    private fun getTimesToTimeTable(
        date: LocalDate,
        timeTable: Map<String, List<String>>,
        zoneId: ZoneId,
    ): Map<TimeNames, ZonedDateTime> {
        // Keys use M/d without leading zeros, so March 5 looks up "3/5"; the next day's row is
        // needed for midnight and qiyam, and a missing row for either day throws through the !!
        // below.
        val currentDate = DateTimeFormatter.ofPattern("M/d").format(date)
        val currentTimes = timeTable[currentDate]
        val nextDate = DateTimeFormatter.ofPattern("M/d").format(date.plusDays(1))
        val nextTimes = timeTable[nextDate]
        return convert(date, currentTimes!!, nextTimes!!, zoneId)
    }

    /**
     * Each row is read by position: 0 Fajr (also used for Imsak), 1 sunrise, 2 Dhuhr, 3 Asr, 4
     * sunset and Maghrib, 5 Isha. Duha is sunrise plus 20 minutes. With Maghrib at 18:00 and next
     * sunrise at 06:00, midnight is the midpoint 00:00 and qiyam, two thirds into the night, is
     * 02:00.
     */
    private fun convert(
        date: LocalDate,
        currentDay: List<String>,
        nextDay: List<String>,
        zoneId: ZoneId,
    ): MutableMap<TimeNames, ZonedDateTime> {
        val sunrise = convertTime(date, currentDay[1], zoneId)
        val maghrib = convertTime(date, currentDay[4], zoneId)
        val nextSunrise = convertTime(date.plusDays(1), nextDay[1], zoneId)
        return mutableMapOf(
            TimeNames.IMSAK to convertTime(date, currentDay[0], zoneId),
            TimeNames.FAJR to convertTime(date, currentDay[0], zoneId),
            TimeNames.SUNRISE to convertTime(date, currentDay[1], zoneId),
            TimeNames.DUHA to sunrise.plusMinutes(20),
            TimeNames.DHUHR to convertTime(date, currentDay[2], zoneId),
            TimeNames.ASR to convertTime(date, currentDay[3], zoneId),
            TimeNames.SUNSET to convertTime(date, currentDay[4], zoneId),
            TimeNames.MAGHRIB to convertTime(date, currentDay[4], zoneId),
            TimeNames.ISHA to convertTime(date, currentDay[5], zoneId),
            TimeNames.MIDNIGHT to Instant.ofEpochMilli((maghrib.toEpochMilli() + nextSunrise.toEpochMilli()) / 2).atZone(zoneId),
            // (nextSunrise - maghrib) * 2 / 3 + maghrib
            TimeNames.QIYAM to Instant.ofEpochMilli(((nextSunrise.toEpochMilli() - maghrib.toEpochMilli()) * 2 / 3 + maghrib.toEpochMilli())).atZone(zoneId),
        )
    }

    private fun convertTime(date: LocalDate, time: String, zoneId: ZoneId): ZonedDateTime {
        // The single-letter pattern accepts both "5:07" and "17:30".
        val t = LocalTime.parse(time, DateTimeFormatter.ofPattern("H:m"))
        return ZonedDateTime.of(
            date,
            t,
            zoneId,
        )
    }

    /**
     * Получить параметры для расчета
     */
    private fun getDynamicParams(
        params: PrayerParams,
        date: LocalDate,
        followJuristicMethod: Madhhab?,
    ): DynamicParams {
        // Keys are date ranges in the chosen calendar; the first matching entry wins, and no match
        // makes first() throw NoSuchElementException.
        val dynamicParams = when (params.calendar) {
            CalendarIdentifier.GREGORIAN -> {
                params.dynamicParams!!
                    .filter { containsGregorian(it.key, date) }
                    .values
                    .first()
            }

            CalendarIdentifier.ISLAMIC_UMM_AL_QURA -> {
                params.dynamicParams!!
                    .filter { containsIslamic(it.key, date) }
                    .values
                    .first()
            }
        }
        // The override mutates the DynamicParams instance held in params.dynamicParams, since
        // filter keeps the same value objects.
        if (followJuristicMethod != null) {
            dynamicParams.juristicMethod = followJuristicMethod
        }
        return dynamicParams
    }

    private fun containsGregorian(key: String, localDate: LocalDate): Boolean {
        // A key such as "1/1-2/29" is placed in the date's year and both ends are included; in
        // 2023 the replacement turns it into 2023/1/1 to 2023/2/28, so it parses in non-leap
        // years.
        val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/M/d")
        // Заменяем 2/29 на последний день февраля текущего года
        val mKey = key.replace(
            oldValue = "2/29",
            newValue = "2/" + LocalDate.of(localDate.year, Month.FEBRUARY, 1).lengthOfMonth()
        )

        val dates = mKey.split("-").toTypedArray()
        dates[0] = localDate.year.toString() + "/" + dates[0]
        dates[1] = localDate.year.toString() + "/" + dates[1]
        val startDate = LocalDate.parse(dates[0], dateFormatter)
        val endDate = LocalDate.parse(dates[1], dateFormatter)

        return (localDate.isEqual(startDate) || localDate.isAfter(startDate))
                && (localDate.isEqual(endDate) || localDate.isBefore(endDate))
    }

    /**
     * A key holds an inclusive range of Hijri month numbers, so "9-9" matches only dates whose
     * Hijri month is 9.
     */
    private fun containsIslamic(key: String, date: LocalDate): Boolean {
        val months = key.split("-")
        val hijrahDate = HijrahDate.from(date)
        val currentMonth = DateTimeFormatter.ofPattern("M").format(hijrahDate).toInt()
        return months[0].toInt() <= currentMonth && currentMonth <= months[1].toInt()
    }

    private fun upgradeLocation(
        placemarkLocation: ILocation,
        paramsLocation: ru.galrivio.prayertimes.internal.data.model.Location?,
    ): android.location.Location {
        // The coordinates from the params override the placemark's latitude and longitude one at a
        // time, and altitude falls back to 0.0 when the params give no location.
        return android.location.Location("upgrade_location").apply {
            latitude = paramsLocation?.latitude ?: placemarkLocation.latitude
            longitude = paramsLocation?.longitude ?: placemarkLocation.longitude
            altitude = paramsLocation?.altitude ?: 0.0
        }
    }
}

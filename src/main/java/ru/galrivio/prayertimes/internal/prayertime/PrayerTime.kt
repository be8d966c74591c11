/*
 * Computes a day's prayer and solar times for an Android Location, a date and a time zone, from
 * DynamicParams that supply twilight angles, madhhab, the high-latitude rule, offsets and a fixed
 * Dhuhr. getTimes stores its inputs in fields and a longitude-shifted Julian date, and every later
 * step reads them. computeTimes starts from hour guesses and refines them twice through
 * computePrayerTimes. It then shifts the results to UTC, applies the high-latitude and Asr/Maghrib
 * rules and derives night points. It adds per-name minute offsets, turns the hours into
 * ZonedDateTime values and may replace Dhuhr.
 */
package ru.galrivio.prayertimes.internal.prayertime

import android.location.Location
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.abs
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.internal.prayertime.model.DynamicParams
import ru.galrivio.prayertimes.internal.prayertime.model.HigherLatitudeAdjustment
import ru.galrivio.prayertimes.internal.prayertime.util.DMath

internal class PrayerTime {

    /**
     * Each getTimes call overwrites these fields, so overlapping calls on one instance would share
     * them.
     */
    private lateinit var location: Location
    private lateinit var date: LocalDate
    private lateinit var zoneId: ZoneId
    private lateinit var dynamicParams: DynamicParams

    private var jDate: Double = 0.0
    private val dMath = DMath()

    fun getTimes(
        location: Location,
        dynamicParams: DynamicParams,
        date: LocalDate,
        zoneId: ZoneId
    ): Map<TimeNames, ZonedDateTime> {

        this.location = location
        this.dynamicParams = dynamicParams
        this.date = date
        this.zoneId = zoneId

        // Julian date shifted by the observer's longitude
        this.jDate = this.julianDate(date) - location.longitude / (360.0 )

        return this.computeTimes()
    }

    /**
     * For 2000-01-01: month 1 becomes 13 of 1999, a=19 and b=-13. The sum is
     * 2452653+428+1-13-1524.5 = 2451544.5.
     */
    private fun julianDate(date: LocalDate): Double {
        var year = date.year
        var month = date.monthValue
        val day = date.dayOfMonth
        if (month <= 2) {
            year -= 1
            month += 12
        }
        // a and b apply the Gregorian century correction.
        val a = Math.floor(year / 100.0)
        val b = 2 - a + Math.floor(a / 4.0)
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5
    }

    // Returns the sun's declination and the equation of time
    private fun sunPosition(jDate: Double): DoubleArray {
        val dn = jDate - 2451545
        val g = dMath.fixAngle(357.529 + 0.98560028 * dn)
        val q = dMath.fixAngle(280.459 + 0.98564736 * dn)
        val l = dMath.fixAngle(q + 1.915 * dMath.dsin(g) + 0.020 * dMath.dsin(2 * g))
        val e = 23.439 - 0.00000036 * dn
        val ra = dMath.darctan2(dMath.dcos(e) * dMath.dsin(l), dMath.dcos(l)) / 15
        val d = dMath.darcsin(dMath.dsin(e) * dMath.dsin(l))
        val eqt = q / 15 - this.fixhour(ra)
        return doubleArrayOf(d, eqt)
    }

    /**
     * Solar noon is 12 minus the equation of time, at the reference longitude. adjustTimes later
     * subtracts longitude/15 to reach UTC.
     */
    private fun computeMidDay(time: Double): Double{
        val eqt = this.sunPosition(this.jDate + time)[1]
        return this.fixhour(12 - eqt)
    }

    // Time at which the sun reaches the given angle below the horizon, before (ccw) or after noon
    private fun sunAngleTime(angle: Double, time: Double, directionCcw: Boolean): Double{
        val decl = this.sunPosition(jDate + time)[0]
        val noon = this.computeMidDay(time)
        // t is the hour angle in hours. A positive angle means below the horizon because its sine
        // is negated, and a negative angle means above it.
        val t = dMath.darccos((-this.dMath.dsin(angle) - this.dMath.dsin(decl) * this.dMath.dsin(location.latitude)) / (this.dMath.dcos(decl) * this.dMath.dcos(location.latitude))) / 15
        if (directionCcw) return noon - t
        return noon + t
    }

    /**
     * factor is the shadow ratio: 2 for Hanafi, 1 otherwise. At latitude 55 and declination 20,
     * tan 35 ≈ 0.70 and arccot(1.70) ≈ 30.5. The sun's altitude is therefore 30.5 degrees after
     * noon.
     */
    private fun computeAsr(factor: Double, time: Double): Double {
        val decl = this.sunPosition(this.jDate + time)[0]
        val angle = -dMath.darccot(factor + dMath.dtan(abs(location.latitude - decl)))
        return this.sunAngleTime(angle, time, false)
    }

    private fun fixhour(a: Double): Double {
        return this.dMath.fix(a, 24.0)
    }

    private fun timeDiff(time1: Double, time2: Double): Double {
        return this.fixhour(time2 - time1)
    }

    /**
     * Each time in the map is the guess used to evaluate the sun near that moment. IMSAK gets the
     * same value as FAJR.
     */
    private fun computePrayerTimes(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, Double>{
        // dayPortion changes the caller's map in place, turning hours into day fractions so they
        // can be added to jDate.
        val times = this.dayPortion(times)

        // A zero fajr or isha angle means the sunrise/sunset angle is used instead.
        val fajrAngle = if (this.dynamicParams.fajrAngle != 0.0) this.dynamicParams.fajrAngle else riseSetAngle()
        val fajr = this.sunAngleTime(fajrAngle, times.getValue(TimeNames.FAJR), true)
        val sunrise = this.sunAngleTime(this.riseSetAngle(), times.getValue(TimeNames.SUNRISE), true)
        val duha = this.sunAngleTime(-4.5, times.getValue(TimeNames.DUHA), true)

        val dhuhr = this.computeMidDay(times.getValue(TimeNames.DHUHR))
        val asr = this.computeAsr(if (this.dynamicParams.juristicMethod == Madhhab.HANAFI) 2.0 else 1.0, times.getValue(TimeNames.ASR))

        val karahah = this.sunAngleTime(-4.5, times.getValue(TimeNames.KARĀHAH), false)
        val sunset = this.sunAngleTime(this.riseSetAngle(), times[TimeNames.SUNSET]!!, false)
        val maghrib = this.sunAngleTime(this.dynamicParams.maghribAngle ?: this.riseSetAngle(), times[TimeNames.MAGHRIB]!!, false)
        val isha = this.sunAngleTime((if(this.dynamicParams.ishaAngle != 0.0) this.dynamicParams.ishaAngle else this.riseSetAngle()), times.getValue(TimeNames.ISHA), false)
        return mutableMapOf(
            TimeNames.IMSAK to fajr,
            TimeNames.FAJR to fajr,
            TimeNames.SUNRISE to sunrise,

            TimeNames.DUHA to duha,

            TimeNames.DHUHR to dhuhr,
            TimeNames.ASR to asr,

            TimeNames.KARĀHAH to karahah,
            TimeNames.SUNSET to sunset,
            TimeNames.MAGHRIB to maghrib,
            TimeNames.ISHA to isha
        )
    }

    private fun computeTimes(): Map<TimeNames, ZonedDateTime> {
        // Initial guesses in hours, refined by the iterations below
        var times = mutableMapOf<TimeNames, Double>(
            TimeNames.IMSAK     to 6.0,
            TimeNames.FAJR      to 6.0,
            TimeNames.SUNRISE   to 6.0,

            TimeNames.DUHA      to 6.0,

            TimeNames.DHUHR     to 12.0,
            TimeNames.ASR       to 13.0,

            TimeNames.KARĀHAH   to 15.0,
            TimeNames.SUNSET    to 18.0,
            TimeNames.MAGHRIB   to 18.0,
            TimeNames.ISHA      to 18.0,
        )
        // The first pass evaluates the sun at the initial guesses. The second pass re-evaluates it
        // at the first pass's results.
        for (i in 1..2) {
            times = this.computePrayerTimes(times)
        }
        times = this.adjustTimes(times)
        times[TimeNames.DHUHR]?.let { times[TimeNames.ZENITH] = it }
        // AL_DAWHA_AL_KUBRĀ is the mean of sunset and fajr: fajr 3 and sunset 20 give 11.5.
        if (times[TimeNames.FAJR] != null && times[TimeNames.SUNSET] != null) {
            times[TimeNames.AL_DAWHA_AL_KUBRĀ] =
                (times.getValue(TimeNames.SUNSET) + times.getValue(TimeNames.FAJR)) / 2
        }
        // timeDiff wraps past midnight. Sunset 20 and fajr 3 give fix(-17) = 7 hours, so midnight
        // is 23.5 and qiyam is about 24.67, which getFormattedTime wraps again.
        val nightTime = this.timeDiff(times[TimeNames.SUNSET]!!, times[TimeNames.FAJR]!!)
        times[TimeNames.MIDNIGHT] = (times[TimeNames.SUNSET]!!) + nightTime / 2
        times[TimeNames.QIYAM]    = (times[TimeNames.SUNSET]!!) + 2 * nightTime / 3

        // Offsets are applied after all derived times, so they do not affect the derived times.
        // The fixed Dhuhr set afterwards ignores its offset.
        times = this.tuneTimes(times)
        val finalTimes = this.modifyFormats(times)
        finalTimes[TimeNames.DHUHR] = this.dhuhrFixedTime() ?: finalTimes[TimeNames.DHUHR]!!
        return finalTimes
    }

    private fun adjustTimes(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, Double>{
        var times = times
        // This converts local solar hours to UTC: longitude 37.6 subtracts about 2.51 hours.
        for ((timeName, value) in times) times[timeName] = value - location.longitude / 15
        if (this.dynamicParams.higherLatitudeAdjustment != HigherLatitudeAdjustment.NONE)
            times = this.adjustHighLatTimes(times)

        // The Asr override counts back from Maghrib before Maghrib may be replaced below, so these
        // two steps must stay in this order. An offset of 90 gives Maghrib minus 1.5 hours.
        this.dynamicParams.asrMinuteOffset?.let { times[TimeNames.ASR] = times[TimeNames.MAGHRIB]!! - it / 60 }
        if (this.dynamicParams.maghribAngle == null) times[TimeNames.MAGHRIB] = times[TimeNames.SUNSET]!!
        return times
    }



    private fun tuneTimes(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, Double> {
        for ((timeName, value) in times) times[timeName] = value + (this.dynamicParams.offsets[timeName] ?: 0.0) / 60.0
        return times
    }

    /**
     * Night here runs from sunset to sunrise. Imsak and fajr are bounded relative to sunrise, and
     * isha and maghrib relative to sunset.
     */
    private fun adjustHighLatTimes(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, Double> {
        val nightTime = timeDiff(times[TimeNames.SUNSET]!!, times[TimeNames.SUNRISE]!!)
        with(times) {
            this[TimeNames.IMSAK] = adjustHLTime(this[TimeNames.IMSAK]!!, this[TimeNames.SUNRISE]!!, dynamicParams.fajrAngle, nightTime, true)
            this[TimeNames.FAJR] = adjustHLTime(this[TimeNames.FAJR]!!, this[TimeNames.SUNRISE]!!, dynamicParams.fajrAngle, nightTime, true)
            this[TimeNames.ISHA] = adjustHLTime(this[TimeNames.ISHA]!!, this[TimeNames.SUNSET]!!, dynamicParams.ishaAngle, nightTime, false)
            this[TimeNames.MAGHRIB] = adjustHLTime(this[TimeNames.MAGHRIB]!!, this[TimeNames.SUNSET]!!, dynamicParams.maghribAngle ?: riseSetAngle(), nightTime, false)
        }
        return times
    }

    /**
     * A NaN time, or one farther from base than the allowed portion, is clamped to base ± portion.
     * With ONE_SEVENTH and a 10-hour night the portion is about 1.43 hours, so a fajr 2 hours
     * before sunrise becomes sunrise − 1.43.
     */
    private fun adjustHLTime(time: Double, base: Double, angle: Double, night: Double, directionCcw: Boolean): Double {
        val portion = nightPortion(angle, night)
        val diff = if (directionCcw) this.timeDiff(time, base) else this.timeDiff(base, time)
        return if (time.isNaN() || diff > portion) base + if (directionCcw) -portion else portion else time
    }

    private fun nightPortion(angle: Double, night: Double): Double {
        // ANGLE_BASED uses angle/60 of the night: 18 degrees gives 0.3, that is 3 hours of a
        // 10-hour night. NONE yields zero.
        val portion = when (this.dynamicParams.higherLatitudeAdjustment) {
            HigherLatitudeAdjustment.NONE -> 0.0
            HigherLatitudeAdjustment.MID_NIGHT -> 1.0 / 2.0
            HigherLatitudeAdjustment.ONE_SEVENTH -> 0.14286
            HigherLatitudeAdjustment.ANGLE_BASED -> angle / 60.0
        }
        return portion * night
    }

    private fun dayPortion(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, Double> {
        for ((timeName, value) in times) times[timeName] = value / 24.0
        return times
    }

    private fun riseSetAngle(): Double {
        // Horizon dip correction for the observer's altitude
        val angle = 0.0347 * Math.sqrt(location.altitude)
        return 0.833 + angle
    }

    private fun modifyFormats(times: MutableMap<TimeNames, Double>): MutableMap<TimeNames, ZonedDateTime> {
        val timesCalendar = mutableMapOf<TimeNames, ZonedDateTime>()
        for (time in times) timesCalendar[time.key] = this.getFormattedTime(time.key, time.value)

        // Times earlier than the start of the day belong to the next day
        for (time in timesCalendar) {
            // The reference is IMSAK, falling back to SUNRISE and then DHUHR. A midnight of 00:30
            // before an imsak of 03:00 moves to the next day.
            val dayStart = timesCalendar[TimeNames.IMSAK] ?: timesCalendar[TimeNames.SUNRISE] ?: timesCalendar[TimeNames.DHUHR]!!
            if (time.value < dayStart) timesCalendar[time.key] = time.value.plusDays(1)
        }
        return timesCalendar
    }

    /**
     * Hours are read as a UTC clock time on the stored date, shifted to zoneId, and then put back
     * on the stored date with the shifted clock time. For example, 13.75 plus 0.00833 yields
     * 13:45:30 in UTC.
     */
    private fun getFormattedTime(timeName: TimeNames, time: Double): ZonedDateTime {
        // Add half a minute so the result is rounded to the nearest minute
        val fixHour = this.fixhour(time + 0.008333333333333333)
        val hours = Math.floor(fixHour).toInt()
        val minutes = Math.floor((fixHour - hours) * 60).toInt()
        val second = Math.floor(((fixHour - hours) * 60 - minutes) * 60).toInt()
        val time = LocalDateTime.of(this.date, LocalTime.of(hours, minutes, second)).atZone(ZoneId.of("Etc/GMT+0"))
        return time.withZoneSameInstant(this.zoneId).run { ZonedDateTime.of(this@PrayerTime.date, this.toLocalTime(), this@PrayerTime.zoneId) }
    }

    /**
     * The string is parsed as an ISO local time such as 13:00 and placed on the stored date in
     * zoneId. A null setting returns null, so the computed Dhuhr stays.
     */
    private fun dhuhrFixedTime(): ZonedDateTime? {
        return this.dynamicParams.dhuhrFixedTime?.let { LocalDateTime.of(this.date, LocalTime.parse(it)).atZone(zoneId) }
    }
}

/*
 * Robolectric tests of the facade that PrayerTimeSdk.init returns. They mostly check its answers
 * against each other and against times worked out by hand, not against stored tables. The facade,
 * context, kazan and the helpers come from SdkTest. Some tests write a Params file into filesDir
 * through region, so that PrayerParamsHandler reads those prayer_params instead of the bundled
 * ones. Others call init again to see which settings persist in DataStore and in the legacy
 * SharedPreferences. Tests that depend on the clock or on asynchronous writes wait with await.
 * Flow tests collect on Dispatchers.Default and cancel their jobs at the end.
 */
package ru.galrivio.prayertimes

import android.location.LocationManager
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.chrono.HijrahDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.galrivio.iasubscriptions.api.IASubscriptions
import ru.galrivio.iasubscriptions.api.model.IASubscriptionsException
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.IAPrayerTimeException
import ru.galrivio.prayertimes.api.models.IqamaParam
import ru.galrivio.prayertimes.api.models.Madhhab
import ru.galrivio.prayertimes.api.models.NextTimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimeNames.ASR
import ru.galrivio.prayertimes.api.models.TimeNames.DHUHR
import ru.galrivio.prayertimes.api.models.TimeNames.FAJR
import ru.galrivio.prayertimes.api.models.TimeNames.ISHA
import ru.galrivio.prayertimes.api.models.TimeNames.MAGHRIB
import ru.galrivio.prayertimes.api.models.TimeNames.SUNRISE
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult
import ru.galrivio.prayertimes.api.models.TimesResult
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.PrayerTimePlayerImpl
import ru.galrivio.prayertimes.internal.prayertime.storage.getDataStore

@RunWith(RobolectricTestRunner::class)
class FacadeTest : SdkTest() {
    private val date = LocalDate.of(2026, 12, 17)

    // Kazan in this machine's zone, so a fixed iqama at the device's clock time is that moment
    private val here = placemark(55.79, 49.12, ZoneId.systemDefault().id, "Kazan")

    // A place whose clock is 14 hours ahead of this machine's
    private val kiritimati = placemark(1.87, -157.43, "Pacific/Kiritimati", "Kiritimati")

    /**
     * Reads one raw string from the SDK's preferences DataStore, blocking the caller; it is null
     * until that key has been written.
     */
    private fun stored(key: String) = runBlocking { context.getDataStore().data.first()[stringPreferencesKey(key)] }

    /**
     * Any TimesResult other than Success throws a ClassCastException here. associate keeps the
     * facade's order, which the interval test relies on when it compares values.
     */
    private fun times(day: LocalDate = date, place: IPlacemark = kazan) =
        (facade.getTimes(day, place).getOrThrow() as TimesResult.Success).times.associate { it.name to it.time }

    /**
     * A region around Kazan and Saint Petersburg with the given prayer_params.
     */
    private fun region(prayerParams: String) = File(context.filesDir, "Params").apply {
        // GeoJSON lists coordinates as [longitude, latitude], so this box spans 20–60°E and
        // 40–70°N. It holds Kazan (49.12E, 55.79N) and Saint Petersburg (30.31E, 59.94N) as its
        // only level-1 feature.
        writeText(
            """{"type":"FeatureCollection","features":[{"type":"Feature","properties":{"level":1,"prayer_params":$prayerParams},
            "geometry":{"type":"Polygon","coordinates":[[[20,40],[60,40],[60,70],[20,70],[20,40]]]}}]}"""
        )
        // The timestamp is in the future, so the file counts as newer than the bundled one. The
        // random offset of up to 100 s makes a second region call very likely to change
        // lastModified, the key PrayerParamsHandler uses for its cache, so the new params are read
        // instead of the cached features.
        setLastModified(System.currentTimeMillis() + (0..100_000).random())
    }

    @Test
    fun `the range has one entry a day, both ends included, and none when it is upside down`() {
        // Both ends are included: date to date+6 gives 7 entries.
        val week = facade.getTimesByInterval(date, date.plusDays(6), kazan).getOrThrow().times

        assertEquals((0L..6L).map { date.plusDays(it) }, week.map { it.date })
        // The interval path and the single-day getTimes path must agree on both the times and
        // their order.
        assertEquals(times(date.plusDays(3)).values.toList(), week[3].times.map { it.time })
        // A reversed range is a success with no days, not a failure.
        assertTrue(facade.getTimesByInterval(date.plusDays(1), date, kazan).getOrThrow().times.isEmpty())
    }

    @Test
    fun `times come with their iqamas, the city, and the next shown time`() {
        // Offset(15) means 15 minutes after Dhuhr. FixedTime(13:30) is read on the requested date
        // in the placemark's zone, as the assertion below shows.
        facade.iqamaParams = mapOf(DHUHR to IqamaParam.Offset(15), ASR to IqamaParam.FixedTime(LocalTime.of(13, 30)))

        val result = facade.getTimesAndNextTime(date, kazan).getOrThrow()
        // Kiritimati's date can be one day ahead of this machine's.
        val nextTime = facade.getTimesAndNextTime(date, kiritimati).getOrThrow().nextTime

        val dhuhr = result.times.first { it.name == DHUHR }.time
        assertEquals(dhuhr.plusMinutes(15), result.iqamas!!.first { it.name == DHUHR }.time)
        assertEquals(ZonedDateTime.of(date, LocalTime.of(13, 30), ZoneId.of("Europe/Moscow")), result.iqamas!!.first { it.name == ASR }.time)
        assertEquals("Kazan", result.cityName)
        val shown = setOf(FAJR, SUNRISE, DHUHR, ASR, MAGHRIB, ISHA)
        // nextTime is taken from the current moment, not from the date passed in. Because of that,
        // the expected value is the earliest future shown time between yesterday and tomorrow,
        // which covers Kiritimati's date shift.
        val expected = facade.getTimesByInterval(LocalDate.now().minusDays(1), LocalDate.now().plusDays(1), kiritimati).getOrThrow()
            .times.flatMap { it.times }.filter { it.name in shown && it.time.isAfter(ZonedDateTime.now()) }.minBy { it.time }
        assertEquals(NextTimeModel(expected.name, expected.time, NextTimeModel.TimeType.AZAN), nextTime)
        // The two values are read a moment apart, so they may differ by up to 1000 ms.
        assertEquals(Duration.between(ZonedDateTime.now(), nextTime.time).toMillis().toDouble(), nextTime.millsUntilNextTime.toDouble(), 1000.0)
    }

    @Test
    fun `an iqama before the next azan is the next time, and the azan wins a tie`() {
        val now = ZonedDateTime.now()
        // Because here uses the system zone, this clock time is really one minute from now.
        facade.iqamaParams = mapOf(DHUHR to IqamaParam.FixedTime(now.toLocalTime().plusMinutes(1)))
        val next = facade.getTimesAndNextTime(iPlacemark = here).getOrThrow().nextTime
        // Skipped near midnight, where plusMinutes would wrap the time to the start of the same
        // day, already past.
        if (now.plusMinutes(1).toLocalDate() == now.toLocalDate()) {
            assertEquals(NextTimeModel.TimeType.IQAMA, next.type)
            assertEquals(DHUHR, next.name)
        }

        // Offset(0) puts each iqama exactly on its azan, so every next time is a tie, and AZAN
        // must win.
        facade.iqamaParams = listOf(FAJR, DHUHR, ASR, MAGHRIB, ISHA).associateWith { IqamaParam.Offset(0) }
        assertEquals(NextTimeModel.TimeType.AZAN, facade.getTimesAndNextTime(iPlacemark = here).getOrThrow().nextTime.type)
    }

    @Test
    fun `madhhab, iqamas and shown times are kept across a new init`() {
        // The Shafi Asr is kept as the baseline. A Hanafi Asr needs a longer shadow and comes
        // later, so a later Asr shows the new madhhab has taken effect.
        val shafiAsr = times()[ASR]!!
        facade.followJuristicMethod = Madhhab.HANAFI
        await { times()[ASR]!!.takeIf { it.isAfter(shafiAsr) } }
        // Waiting for the stored "Madhhab" key makes the init below read the persisted value.
        await { stored("Madhhab") }
        facade.iqamaParams = mapOf(DHUHR to IqamaParam.Offset(15))
        // Hides only SUNRISE and leaves the other visibilities as they are.
        facade.timesVisible = facade.timesVisible.map { it.first to (it.second && it.first != SUNRISE) }
        assertEquals(listOf(FAJR, DHUHR, ASR, MAGHRIB, ISHA), runBlocking { facade.showTimes.first { SUNRISE !in it } })
        await { stored("times_of_visibility_key")?.takeIf { "\"SUNRISE\":false" in it } }

        // A fresh init must report what the previous facade stored.
        val next = PrayerTimeSdk.init(context, "key")
        assertEquals(Madhhab.HANAFI, next.followJuristicMethod)
        assertEquals(mapOf(DHUHR to IqamaParam.Offset(15)), next.iqamaParams)
        assertEquals(listOf(FAJR, DHUHR, ASR, MAGHRIB, ISHA), runBlocking { next.showTimes.first() })

        // An empty map is read back as null, not as an empty map.
        next.iqamaParams = emptyMap()
        assertNull(PrayerTimeSdk.init(context, "key").iqamaParams)
    }

    @Test
    fun `legacy shown times migrate once and newer names join hidden`() {
        // The legacy keys are TimeNames.value strings.
        context.getSharedPreferences("TimeIsVisible", 0).edit().putBoolean("sunrise", false).putBoolean("midnight", true).commit()
        val migrated = PrayerTimeSdk.init(context, "key").timesVisible.toMap()
        assertEquals(false, migrated[SUNRISE])
        assertEquals(true, migrated[TimeNames.MIDNIGHT])
        // The migration has already run, so this later legacy change must be ignored.
        context.getSharedPreferences("TimeIsVisible", 0).edit().putBoolean("sunrise", true).commit()
        assertEquals(false, PrayerTimeSdk.init(context, "key").timesVisible.toMap()[SUNRISE])

        // The stored JSON names only FAJR (shown) and ISHA (hidden).
        runBlocking { context.getDataStore().edit { it[stringPreferencesKey("times_of_visibility_key")] = """{"FAJR":true,"ISHA":false}""" } }
        val stored = PrayerTimeSdk.init(context, "key").timesVisible
        // The result keeps the day's order: the two stored names plus IMSAK, AL_DAWHA_AL_KUBRĀ,
        // ZENITH, KARĀHAH and SUNSET, and only FAJR is shown.
        assertEquals(listOf(TimeNames.IMSAK, FAJR, TimeNames.AL_DAWHA_AL_KUBRĀ, TimeNames.ZENITH, TimeNames.KARĀHAH, TimeNames.SUNSET, ISHA), stored.map { it.first })
        assertEquals(listOf(FAJR), stored.filter { it.second }.map { it.first })
    }

    @Test
    fun `the failures come in order, and a placemark passed in wins`() {
        // A disabled account outranks the placemark errors, even when no placemark is given.
        IASubscriptions.enabled.value = false
        await { facade.getTimes(date).exceptionOrNull() as? IASubscriptionsException.AccountDisabled }
        assertTrue(facade.getTimesAndNextTime(date, kazan).exceptionOrNull() is IASubscriptionsException.AccountDisabled)
        assertTrue(runBlocking { facade.timesAndNextTime.first() }.exceptionOrNull() is IASubscriptionsException.AccountDisabled)

        IASubscriptions.enabled.value = true
        // Once re-enabled, the error changes from a subscription failure to an
        // IAPrayerTimeException.
        await { facade.getTimes(date).exceptionOrNull() as? IAPrayerTimeException }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Location is on but no placemark is known, so the failure is PlacemarkIsNull; with
        // location off, as below, it is LocationDisabled.
        assertTrue(facade.getTimes(date).exceptionOrNull() is IAPrayerTimeException.PlacemarkIsNull)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        assertTrue(facade.getTimesByInterval(date, date).exceptionOrNull() is IAPrayerTimeException.LocationDisabled)
        // A placemark passed in succeeds whatever the device location state.
        assertTrue(facade.getTimes(date, kazan).isSuccess)
    }

    @Test
    fun `the flow emits at once, after a setter, and when the subscription goes`() {
        deviceInKazan()
        facade = PrayerTimeSdk.init(context, "key")
        // Synchronized because the collector's thread and the test thread both use the list.
        val seen = java.util.Collections.synchronizedList(mutableListOf<Result<*>>())
        val collecting = CoroutineScope(Dispatchers.Default).launch { facade.timesAndNextTime.collect { seen += it } }

        // The first value arrives with no setter having been called.
        await { seen.firstOrNull()?.getOrNull() }
        val count = seen.size
        facade.followJuristicMethod = Madhhab.HANAFI
        await { seen.takeIf { it.size > count } }
        IASubscriptions.enabled.value = false
        // Losing the subscription comes through as a failed Result while collection goes on.
        await { seen.last().exceptionOrNull() as? IASubscriptionsException.AccountDisabled }
        collecting.cancel()
    }

    @Test
    fun `after onStartLifecycle the flow follows the device to a new place`() {
        deviceInKazan()
        facade = PrayerTimeSdk.init(context, "key")
        val seen = java.util.Collections.synchronizedList(mutableListOf<Result<TimesAndNextTimeResult>>())
        val collecting = CoroutineScope(Dispatchers.Default).launch { facade.timesAndNextTime.collect { seen += it } }
        val lifecycle = CoroutineScope(Dispatchers.Default).launch { facade.onStartLifecycle() }
        val inKazan = await { seen.lastOrNull()?.getOrNull() }.times
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        // Waits until a GPS request is registered; before that, a simulated location would reach
        // no listener.
        await { locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).firstOrNull() }

        locationManager.simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.01; longitude = 28.98 }
        )
        // Without a placemark, the facade already answers for Istanbul.
        val inIstanbul = facade.getTimesAndNextTime().getOrThrow().times
        assertTrue(inIstanbul != inKazan)
        await { seen.last().getOrNull()?.takeIf { it.times == inIstanbul } }
        collecting.cancel()
        lifecycle.cancel()
    }

    @Test
    fun `onStart tells the player the current time when the next time comes`() {
        deviceInKazan()
        // Three seconds ahead, so the Dhuhr iqama is the next time.
        val iqama = LocalTime.now().plusSeconds(3)
        facade.iqamaParams = mapOf(DHUHR to IqamaParam.FixedTime(iqama))
        val player = facade.player as PrayerTimePlayerImpl
        val started = CoroutineScope(Dispatchers.Default).launch { facade.onStart() }

        // The next time is the iqama; before it the player holds no time
        Thread.sleep((Duration.between(LocalTime.now(), iqama).toMillis() - 1000).coerceAtLeast(0))
        assertNull(player.nowPrayer.value)
        // This sleeps past the iqama, about 1.5 s after it.
        Thread.sleep(2500)
        // Null only between midnight and the day's first time
        assertEquals(facade.getTimesAndNextTime().getOrThrow().playerTime, player.nowPrayer.value)
        started.cancel()
    }

    @Test
    fun `the midnight flow waits for the next local midnight`() {
        // One second before midnight in Moscow. The fixed clock never moves, so the flow's delay
        // works out to one second, which the test measures against real elapsed time.
        val justBefore = ZonedDateTime.of(date, LocalTime.of(23, 59, 59), ZoneId.of("Europe/Moscow"))
        val started = System.nanoTime()

        runBlocking { withTimeout(5000) { (facade as PrayerTimeFacadeImpl).midnightFlow(Clock.fixed(justBefore.toInstant(), justBefore.zone)).first() } }

        assertTrue(Duration.ofNanos(System.nanoTime() - started) >= Duration.ofMillis(900))
    }

    @Test
    fun `season keys pick the params by Gregorian range, Feb 29 in a common year and Hijri month`() {
        fun season(dhuhr: String) = """{"fajrAngle":18.0,"ishaAngle":17.0,"dhuhrFixedTime":"$dhuhr"}"""
        // Each season sets a different dhuhrFixedTime (12:01, 12:02, 12:03), so the Dhuhr time
        // shows which key was chosen.
        region("""{"paramType":"Dynamic","dynamicParams":{"1/1-2/29":${season("12:01")},"3/1-12/29":${season("12:02")},"12/30-12/31":${season("12:03")}}}""")
        assertEquals(LocalTime.of(12, 1), times(LocalDate.of(2027, 2, 28))[DHUHR]!!.toLocalTime())
        assertEquals(LocalTime.of(12, 2), times(LocalDate.of(2027, 3, 1))[DHUHR]!!.toLocalTime())
        assertEquals(LocalTime.of(12, 2), times(LocalDate.of(2027, 12, 29))[DHUHR]!!.toLocalTime())
        // 2028 is a leap year, and its Feb 29 falls in the 1/1-2/29 range.
        assertEquals(LocalTime.of(12, 1), times(LocalDate.of(2028, 2, 29))[DHUHR]!!.toLocalTime())

        // With the Umm al-Qura calendar, the keys are Hijri month ranges: 1-8, 9-9 and 10-12.
        region("""{"paramType":"Dynamic","calendar":"ISLAMIC_UMM_AL_QURA","dynamicParams":{"1-8":${season("12:01")},"9-9":${season("12:09")},"10-12":${season("12:10")}}}""")
        // 10 Ramadan (month 9) picks 9-9, giving 12:09; 2 Shawwal (month 10) picks 10-12, giving
        // 12:10.
        assertEquals(LocalTime.of(12, 9), times(LocalDate.from(HijrahDate.of(1448, 9, 10)))[DHUHR]!!.toLocalTime())
        assertEquals(LocalTime.of(12, 10), times(LocalDate.from(HijrahDate.of(1448, 10, 2)))[DHUHR]!!.toLocalTime())
    }

    @Test
    fun `a timetable gives its rows, and midnight and qiyam from maghrib to the next fajr`() {
        // Each row holds fajr, sunrise, dhuhr, asr, maghrib and isha. The 3/8 row supplies the
        // next fajr, 04:03.
        region("""{"paramType":"TimeTable","timeTable":{"3/7":["4:05","6:10","12:20","15:30","18:00","19:40"],"3/8":["4:03","6:08","12:20","15:31","18:02","19:42"]}}""")
        val day = LocalDate.of(2027, 3, 7)
        fun at(time: String, plusDays: Long = 0) = ZonedDateTime.of(day.plusDays(plusDays), LocalTime.parse(time), ZoneId.of("Europe/Moscow"))

        val table = times(day)
        assertEquals(at("04:05"), table[FAJR])
        assertEquals(at("06:10"), table[SUNRISE])
        assertEquals(at("15:30"), table[ASR])
        assertEquals(at("18:00"), table[MAGHRIB])
        assertEquals(at("19:40"), table[ISHA])
        // From maghrib at 18:00 to the next fajr at 04:03 is 603 minutes. Half of that is 301.5
        // min, and 18:00 plus 5h01m30s gives 23:01:30.
        assertEquals(at("23:01:30"), table[TimeNames.MIDNIGHT])
        // Two thirds of the 603 minutes is 402 min, and 18:00 plus 6h42m gives 00:42 on the next
        // day.
        assertEquals(at("00:42", plusDays = 1), table[TimeNames.QIYAM])
        // All 14 TimeNames appear, including those the row doesn't hold.
        assertEquals(14, table.size)
    }

    @Test
    fun `at high latitude in summer the angle-based rule bounds fajr and isha by the night`() {
        val day = times(LocalDate.of(2027, 6, 21), placemark(59.94, 30.31, city = "Saint Petersburg"))

        // The night runs from sunset to the next sunrise, approximated as today's sunrise plus one
        // day.
        val night = Duration.between(day[TimeNames.SUNSET], day[SUNRISE]!!.plusDays(1))
        // With the angle-based rule, Fajr is sunrise minus 18/60 of the night and Isha is sunset
        // plus 17/60 of it. Both are compared in minutes with a tolerance of 2.
        assertEquals(day[SUNRISE]!!.minus(night.multipliedBy(18).dividedBy(60)).toEpochSecond() / 60.0, day[FAJR]!!.toEpochSecond() / 60.0, 2.0)
        assertEquals(day[TimeNames.SUNSET]!!.plus(night.multipliedBy(17).dividedBy(60)).toEpochSecond() / 60.0, day[ISHA]!!.toEpochSecond() / 60.0, 2.0)
    }
}

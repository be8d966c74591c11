/*
 * Tests of the prayer-parameter download and of the region choice that turns that file into
 * calculation angles. The download runs as WorkManager work, driven by the test driver, against
 * the StandInServer, and reports through RecordingAnalytics. Success replaces the Params file in
 * filesDir and changes Kazan's Fajr; failure leaves the file as it was. The last test writes its
 * own GeoJSON file and queries PrayerParamsHandler directly.
 */
package ru.galrivio.prayertimes

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.LocalDate
import java.time.ZonedDateTime
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesResult
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsHandler
import ru.galrivio.prayertimes.internal.prayerparams.PrayerParamsWorker
import ru.galrivio.prayertimes.internal.reloadPrayerParams

@RunWith(RobolectricTestRunner::class)
class PrayerParamsTest : SdkTest() {
    /**
     * The server runs from before each test until after it, serving a fresh copy of the stub
     * files.
     */
    @get:Rule
    val server = StandInServer()
    /**
     * One day for every comparison, so before and after values differ only by the params.
     */
    private val date = LocalDate.of(2026, 12, 17)
    /**
     * The file the handler reads and the download writes.
     */
    private val params get() = File(context.filesDir, "Params")

    /**
     * Fails with a ClassCastException if getTimes gives anything but Success.
     */
    private fun fajr(place: IPlacemark): ZonedDateTime =
        (facade.getTimes(date, place).getOrThrow() as TimesResult.Success).times.first { it.name == TimeNames.FAJR }.time

    private fun lastEvent() = analytics.events.last()

    @Test
    fun `the daily run downloads the region's params and Kazan's times follow them`() {
        val kazanBefore = fajr(kazan)
        val moscowBefore = fajr(moscow)
        // init enqueues this unique periodic work; single() requires exactly one entry.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("prayerparams:periodicwork").get().single()

        // With both constraints and initial delay marked as met, the SynchronousExecutor runs the
        // work.
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(work.id)
            setInitialDelayMet(work.id)
        }

        // The first analytics event marks the end of the run.
        await { analytics.events.firstOrNull() }
        assertEquals("prayer_params_download_success", lastEvent().first)
        assertEquals(true, lastEvent().second["is_changed"])
        assertEquals(true, lastEvent().second["is_background"])
        // The stored file takes the server file's modification time, compared in whole seconds
        // since HTTP dates carry no milliseconds.
        assertEquals(File(server.root, "prayer_times/params_release").lastModified() / 1000, params.lastModified() / 1000)
        assertTrue("16° fajr comes after the 18° one", fajr(kazan).isAfter(kazanBefore))
        // The downloaded params leave Moscow's Fajr as it was.
        assertEquals(moscowBefore, fajr(moscow))
    }

    @Test
    fun `forceReload downloads, then reports no change within the cache age`() {
        val kazanBefore = fajr(kazan)
        val facadeImpl = facade as PrayerTimeFacadeImpl
        fun reload() {
            // The reload suspends until the work finishes, so it runs on a background scope while
            // the test drives WorkManager.
            val done = CoroutineScope(Dispatchers.Default).async { facadeImpl.reloadPrayerParams() }
            // Waits for the one-time unique work to be enqueued and not yet finished.
            val work = await {
                WorkManager.getInstance(context).getWorkInfosForUniqueWork("prayerparams:work").get()
                    .firstOrNull { !it.state.isFinished }
            }
            WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
            await { done.takeIf { it.isCompleted } }
            // await() rethrows a failure of the reload in the test.
            runBlocking { done.await() }
        }

        reload()
        assertEquals(true, lastEvent().second["is_changed"])
        assertTrue(fajr(kazan).isAfter(kazanBefore))

        // A second reload at once falls within the cache age: success is logged with is_changed
        // false.
        reload()
        assertEquals("prayer_params_download_success", lastEvent().first)
        assertEquals(false, lastEvent().second["is_changed"])
    }

    @Test
    fun `an HTTP error and a server that is down fail with their class names and keep the old file`() {
        // Known content to check that failures never overwrite the file.
        params.writeText("old")
        // A new worker for each call, since a ListenableWorker is run only once.
        val worker = { TestListenableWorkerBuilder<PrayerParamsWorker>(context).build() }

        // With the file gone the server answers with an error status, seen as
        // retrofit2.HttpException.
        File(server.root, "prayer_times/params_release").delete()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker().doWork() })
        assertEquals("prayer_params_download_failure", lastEvent().first)
        assertEquals("retrofit2.HttpException", lastEvent().second["class_name"])

        // With the server process gone the connection is refused.
        server.stop()
        assertEquals(ListenableWorker.Result.failure(), runBlocking { worker().doWork() })
        assertEquals("java.net.ConnectException", lastEvent().second["class_name"])
        assertEquals("old", params.readText())
    }

    @Test
    fun `the region is the highest level one holding the place, else MWL`() {
        // Builds one GeoJSON feature with a level and a single date range covering the whole year,
        // so dynamicParams has one entry.
        fun feature(level: Int, fajrAngle: Double, geometry: String) =
            """{"type":"Feature","properties":{"level":$level,"prayer_params":{"paramType":"Dynamic",
            "dynamicParams":{"1/1-12/31":{"fajrAngle":$fajrAngle,"ishaAngle":15.0}}}},"geometry":$geometry}"""
        // GeoJSON points are [longitude, latitude]: level 1 covers longitudes 30–60 and latitudes
        // 50–60; the first level-2 box holds Kazan; the level-2 MultiPolygon's second part holds
        // Moscow.
        params.writeText(
            """{"type":"FeatureCollection","features":[
            ${feature(1, 15.0, """{"type":"Polygon","coordinates":[[[30,50],[60,50],[60,60],[30,60],[30,50]]]}""")},
            ${feature(2, 16.0, """{"type":"Polygon","coordinates":[[[48.6,55.5],[49.7,55.5],[49.7,56.1],[48.6,56.1],[48.6,55.5]]]}""")},
            ${feature(2, 17.5, """{"type":"MultiPolygon","coordinates":[[[[10,10],[11,10],[11,11],[10,11],[10,10]]],
                [[[37,55.5],[38,55.5],[38,56],[37,56],[37,55.5]]]]}""")}]}"""
        )
        // The handler is built directly on the app's files, assets and WorkManager, bypassing the
        // SDK's own wiring.
        val handler = PrayerParamsHandler(context, context.filesDir, context.assets, Provider { WorkManager.getInstance(context) }, null)
        fun fajrAngle(place: IPlacemark) = handler.getParams(place).dynamicParams!!.values.single().fajrAngle

        // Kazan at 55.79, 49.12 lies in level 1 and the first level-2 box, and the higher level
        // wins.
        assertEquals(16.0, fajrAngle(kazan), 0.0)
        assertEquals(17.5, fajrAngle(moscow), 0.0)
        // A point only inside the level-1 box gets its 15.0.
        assertEquals(15.0, fajrAngle(placemark(53.2, 50.15)), 0.0)
        // A place in no feature falls back to MWL's 18.0.
        assertEquals(18.0, fajrAngle(placemark(41.0, 28.97, "Europe/Istanbul")), 0.0)

        params.setLastModified(BuildConfig.PARAMS_LAST_MODIFIED - 1000)
        assertEquals("a file older than the bundled one is not read", 18.0, fajrAngle(kazan), 0.0)
    }
}

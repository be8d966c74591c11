/*
 * Shared test support for the SDK tests. SdkTest resets WorkManager, the settings store and the
 * subscription flag before each test, initialises the SDK with a RecordingAnalytics, and switches
 * the flag back off after. StandInServer serves a temporary copy of stubs/server over HTTP for one
 * test. await is the polling loop the tests use to wait for background work while the main looper
 * runs.
 */
package ru.galrivio.prayertimes

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.Socket
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import ru.galrivio.iasubscriptions.api.IASubscriptions
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.location.api.model.IPlacemarkLocale
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.api.PrayerTimeFacade
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.internal.prayertime.storage.getDataStore

/**
 * Builds an IPlacemark from coordinates; it has a locale name only when a city is given.
 */
fun placemark(latitude: Double, longitude: Double, zone: String = "Europe/Moscow", city: String? = null) =
    object : IPlacemark {
        override val iLocation = object : ILocation {
            override val latitude = latitude
            override val longitude = longitude
        }
        override val iPlacemarkLocale = city?.let { object : IPlacemarkLocale { override val name = it } }
        override val timeZone = zone
    }

/**
 * The same coordinates deviceInKazan reports as the GPS fix.
 */
val kazan = placemark(55.79, 49.12, city = "Kazan")
val moscow = placemark(55.75, 37.62, city = "Moscow")

/**
 * Keeps events and non-fatals in synchronized lists, since the SDK logs from background threads
 * while tests read them.
 */
class RecordingAnalytics : PrayerTimeAnalyticsService {
    val events = java.util.Collections.synchronizedList(mutableListOf<Pair<String, Map<String, Any?>>>())
    val nonFatals = java.util.Collections.synchronizedList(mutableListOf<Throwable>())

    override fun logEvent(event: String, properties: List<Pair<String, Any?>>?) {
        // Null properties become an empty map; with duplicate keys the last value wins.
        events += event to properties.orEmpty().toMap()
    }

    override fun setUserProperties(properties: List<Pair<String, Any?>>) {}

    override fun nonFatal(t: Throwable) {
        nonFatals += t
    }

    override fun crashLog(message: String) {}
}

/**
 * The stand-in download server, as the README starts it, serving a copy of stubs/server on the port
 * of the prayertimes.dl.base setting, for the length of each test.
 */
class StandInServer : org.junit.rules.ExternalResource() {
    /**
     * Copied when the rule is built; the stub path is relative to the test's working directory.
     */
    val root: File = Files.createTempDirectory("dl").toFile().also { File("stubs/server").copyRecursively(it) }
    private val port = URI(System.getProperty("prayertimes.dl.base")).port
    private var process: Process? = null

    override fun before() {
        // Binds the Python HTTP server to loopback only, with its output discarded.
        process = ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1", "--directory", root.path, "$port")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start()
        // Polls up to 100 times, 50 ms apart, until a connection succeeds; a process that has
        // already exited fails at once.
        repeat(100) {
            check(process!!.isAlive) { "stand-in server did not start: is port $port taken?" }
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(50)
        }
        error("stand-in server did not start")
    }

    fun stop() {
        // Waits for the process to end so the port is free; tests call this to take the server
        // down, and after calls it again.
        process?.destroy()
        process?.waitFor()
    }

    override fun after() {
        stop()
        // Removes the temporary copy so each test starts from the stub files.
        root.deleteRecursively()
    }
}

/**
 * Polls until block gives a value, letting the main looper run meanwhile.
 */
fun <T : Any> await(seconds: Int = 10, block: () -> T?): T {
    // 20 tries per second; a null result means keep waiting, so Boolean checks use takeIf.
    repeat(seconds * 20) {
        block()?.let { return it }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    // A last try after the loop, then "timed out".
    return block() ?: error("timed out")
}

/**
 * Starts the SDK as an app does, on a fresh settings store, with the subscription stand-in
 * switched on (test code only) and WorkManager's test helper in place of the app's WorkManager.
 */
abstract class SdkTest {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * A new instance for each test, since JUnit builds a new test object for each one.
     */
    val analytics = RecordingAnalytics()
    lateinit var facade: PrayerTimeFacade

    @Before
    fun startSdk() {
        // Must come before init so the SDK's work is enqueued on the test WorkManager with its
        // synchronous executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Clears settings left by the previous test.
        runBlocking { context.getDataStore().edit { it.clear() } }
        IASubscriptions.enabled.value = true
        // Stores the result in facade; tests that call init again replace it.
        facade = PrayerTimeSdk.init(context, "key", analytics)
    }

    /**
     * The device knows its place: Kazan, with location on and the permission granted.
     */
    fun deviceInKazan() {
        // Grants permission, turns location and GPS on and reports a current fix at Kazan's
        // coordinates.
        org.robolectric.Shadows.shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = org.robolectric.Shadows.shadowOf(context.getSystemService(LocationManager::class.java))
        locationManager.setLocationEnabled(true)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.79
            longitude = 49.12
            time = System.currentTimeMillis()
        })
    }

    @After
    fun switchSubscriptionOff() {
        // The flag lives on IASubscriptions rather than on the test, so it is reset after each
        // test.
        IASubscriptions.enabled.value = false
    }
}

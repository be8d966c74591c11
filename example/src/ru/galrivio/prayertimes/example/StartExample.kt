/*
 * Runs the SDK the way an app would. Robolectric starts ExampleApp, whose onCreate calls
 * PrayerTimeSdk.init, and then the single test asks the facade for today's times at a hand-built
 * Kazan placemark and lists the local notification sounds for Fajr. The results are only printed
 * and nothing is asserted, so the test passes whatever the facade returns.
 */
package ru.galrivio.prayertimes.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.location.api.model.IPlacemarkLocale
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.api.models.TimeNames

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class StartExample {

    /**
     * Passed straight to getTimes, so the example works whether or not the device has a location
     * to give.
     */
    private val kazan = object : IPlacemark {
        override val iLocation = object : ILocation {
            override val latitude = 55.79
            override val longitude = 49.12
        }
        override val iPlacemarkLocale = object : IPlacemarkLocale {
            override val name = "Kazan"
        }
        override val timeZone = "Europe/Moscow"
    }

    @Test
    fun start() {
        val facade = PrayerTimeSdk.facade()
        // An app asks later than init; by then the subscription state has arrived.
        Thread.sleep(1000)
        // getTimes returns a Kotlin Result, so this prints either Success(...) with the times or
        // Failure(...) with the exception.
        println("Times for Kazan on ${LocalDate.now()}: ${facade.getTimes(LocalDate.now(), kazan)}")

        val context = ApplicationProvider.getApplicationContext<Application>()
        val sounds = PrayerTimeSdk.getLocalNotificationSoundsUsecase(context).execute(TimeNames.FAJR, isPrepare = false)
        println("Local sounds for FAJR: ${sounds.map { "${it.getName("en")} (${it.type})" }}")
    }
}

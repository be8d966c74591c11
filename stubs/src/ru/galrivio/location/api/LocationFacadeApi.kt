/*
 * Stand-in for the maker's location library, which no registry serves: only the members this SDK
 * calls. A device stand-in: it reads Android's own LocationManager (last known location, whether
 * location is on, location updates), so Robolectric's shadow drives it.
 */
package ru.galrivio.location.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.location.api.model.IPlacemarkLocale

class LocationFacadeApi private constructor(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val authorizationStatus = MutableStateFlow(isAuthorized())
    private val automaticUpdates = MutableStateFlow(true)
    private val updates = MutableSharedFlow<IPlacemark>(extraBufferCapacity = 16)

    /**
     * The device's last known location, in the device's time zone; null when none is known.
     */
    val placemark: IPlacemark?
        get() = locationManager.getProviders(true)
            .firstNotNullOfOrNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
            ?.let { DevicePlacemark(it) }

    fun locationEnabled(): Boolean = locationManager.isLocationEnabled

    /**
     * Whether the place follows the device; on by default.
     */
    var automaticUpdateLocations: Boolean
        get() = automaticUpdates.value
        set(value) {
            automaticUpdates.value = value
        }

    val automaticallyUpdatedLocationEnabled: Flow<Boolean> = automaticUpdates

    /**
     * Whether the app holds a location permission.
     */
    val authorizationStatusFlow: Flow<Boolean> = authorizationStatus

    /**
     * Each location the device reports after onStart.
     */
    val didUpdateLocation: Flow<IPlacemark> = updates

    private val listener = LocationListener { updates.tryEmit(DevicePlacemark(it)) }

    /**
     * Reads the permission again and listens to every enabled provider.
     */
    fun onStart() {
        authorizationStatus.value = isAuthorized()
        locationManager.getProviders(true).forEach { provider ->
            runCatching { locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper()) }
        }
    }

    private fun isAuthorized() =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private class DevicePlacemark(location: Location) : IPlacemark {
        override val iLocation = object : ILocation {
            override val latitude = location.latitude
            override val longitude = location.longitude
        }
        override val iPlacemarkLocale: IPlacemarkLocale? = null
        override val timeZone: String = ZoneId.systemDefault().id
    }

    companion object {
        fun initialize(context: Context, apiKey: String) = LocationFacadeApi(context.applicationContext)
    }
}

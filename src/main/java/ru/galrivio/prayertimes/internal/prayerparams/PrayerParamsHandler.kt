/*
 * Picks the prayer parameters for a place from a GeoJSON FeatureCollection whose features carry a
 * "level" and a "prayer_params" object. The file is filesDir/Params, written by PrayerParamsWorker,
 * when it is newer than the one bundled in assets/Params; it is read again whenever it changes.
 */
package ru.galrivio.prayertimes.internal.prayerparams

import android.content.Context
import android.content.res.AssetManager
import androidx.work.WorkManager
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.google.maps.android.data.Geometry
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonGeometryCollection
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon
import com.google.maps.android.data.geojson.GeoJsonParser
import com.google.maps.android.data.geojson.GeoJsonPolygon
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.location.api.model.IPlacemark
import ru.galrivio.prayertimes.BuildConfig
import ru.galrivio.prayertimes.api.PrayerTimeAnalyticsService
import ru.galrivio.prayertimes.internal.prayertime.model.PrayerParams

/**
 * Resolves the prayer parameters for a placemark from cached GeoJSON features. `getParams` first
 * goes through `features()`, which parses the newer of the downloaded file and the bundled asset
 * and caches the result. It then keeps the features whose geometry contains the location and
 * decodes `prayer_params` from the feature with the highest `level`, or falls back to MWL. The
 * cache fields are shared between `features()` and `forceReload` and are touched only under
 * `synchronized(this)`. Clearing the cache in `forceReload` makes the next lookup reparse.
 */
internal class PrayerParamsHandler(
    private val applicationContext: Context,
    private val filesDir: File,
    private val assets: AssetManager,
    private val workManagerProvider: Provider<WorkManager>,
    private val analyticsService: PrayerTimeAnalyticsService?,
) {

    // Features of the file read last, and that file's last-modified time (0 for the bundled one)
    private var geoJsonParams: ArrayList<GeoJsonFeature>? = null
    /**
     * Starts at -1 so the first call never matches the 0 used for the bundled asset or any real
     * file time, and always parses.
     */
    private var readLastModified = -1L

    private fun features(): ArrayList<GeoJsonFeature> = synchronized(this) {
        val file = File(filesDir, "Params")
        // A downloaded file counts only if it is newer than the build's bundled timestamp. For
        // example, a file time of 1000 against a constant of 2000 gives 0, which selects the
        // asset.
        val lastModified = if (file.lastModified() > BuildConfig.PARAMS_LAST_MODIFIED) file.lastModified() else 0L
        // The cached list is reused only while the chosen source's time is unchanged. A null
        // cache, as set by `forceReload`, always forces a reparse.
        geoJsonParams?.takeIf { lastModified == readLastModified }
            ?: run {
                // Both sources are read fully into memory before being parsed as one JSON object.
                val text = if (lastModified != 0L) file.readText() else assets.open("Params").bufferedReader().use { it.readText() }
                GeoJsonParser(JSONObject(text)).features
            }.also {
                geoJsonParams = it
                readLastModified = lastModified
            }
    }

    fun getParams(placemark: IPlacemark): PrayerParams = readPrayerParams(placemark.iLocation)

    /**
     * Runs the one-off download and waits for it; a changed file is read on the next getParams.
     */
    suspend fun forceReload() {
        val id = PrayerParamsWorker.enqueueWork(applicationContext)
        // `first` suspends until the work reaches a finished state (succeeded, failed or
        // cancelled). Null infos are skipped.
        val workInfo = workManagerProvider.get().getWorkInfoByIdFlow(id).first { it?.state?.isFinished == true }
        if (workInfo?.outputData?.getBoolean(PrayerParamsWorker.IS_CHANGE_KEY, false) == true) {
            // This drops the cache even when the file time would match, so a rewrite within the
            // same timestamp is still picked up.
            synchronized(this) { geoJsonParams = null }
        }
    }

    private fun readPrayerParams(location: ILocation): PrayerParams {
        // The list is copied so that filtering and sorting never alter the cached list shared with
        // later calls.
        val features = ArrayList(features())

        // Фильтрация тех, в которых вхоидт location
        features.removeAll {
            !checkPolygonType(it.geometry, location)
        }

        features.sortByDescending { it.getProperty("level") }// Сортируем по убыванию level
        return if (features.isNotEmpty()) {
            // The property holds a JSON object as a string, which is decoded into `PrayerParams`
            // below. Extra keys are ignored.
            val prayerParamsString = features.first().getProperty("prayer_params")
            Json { ignoreUnknownKeys = true }.decodeFromString<PrayerParams>(prayerParamsString)
        } else {
            // Used when no feature's geometry contains the location.
            PrayerParams.mwl(location)
        }
    }

    private fun checkPolygonType(
        geometry: Geometry<*>,
        location: ILocation
    ): Boolean {
        return when (geometry) {
            is GeoJsonPolygon -> {
                // Only the outer ring is tested, so a point lying inside a hole still counts as
                // contained.
                containsLocation(geometry.outerBoundaryCoordinates, location)
            }
            is GeoJsonMultiPolygon -> {
                // A multipolygon matches if any one of its polygons contains the point.
                var result = false
                geometry.polygons.forEach {
                    if (containsLocation(it.outerBoundaryCoordinates, location)) {
                        result = true
                    }
                }
                result
            }
            is GeoJsonGeometryCollection -> {
                // Collections recurse, so nested collections and polygons inside them are checked
                // the same way.
                var result = false
                geometry.geometries.forEach {
                    if (checkPolygonType(it, location)) result = true
                }
                result
            }
            else -> {
                // Points, lines and other geometry types never match.
                false
            }
        }
    }

    /**
     * Passing `false` for geodesic treats the polygon edges as straight lines on the Mercator
     * projection rather than great-circle arcs.
     */
    private fun containsLocation(
        coordinates: List<LatLng>,
        location: ILocation
    ): Boolean = PolyUtil.containsLocation(
        location.latitude,
        location.longitude,
        coordinates,
        false
    )
}

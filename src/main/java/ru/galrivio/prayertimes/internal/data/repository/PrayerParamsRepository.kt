package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.google.maps.android.data.Geometry
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonGeometryCollection
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon
import com.google.maps.android.data.geojson.GeoJsonParser
import com.google.maps.android.data.geojson.GeoJsonPolygon
import java.io.InputStream
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.apache.commons.codec.binary.Hex
import org.json.JSONObject
import ru.galrivio.location.api.model.ILocation
import ru.galrivio.prayertimes.internal.data.model.PrayerParams

class PrayerParamsRepository private constructor(private val applicationContext: Context) {

    private val geoJsonParams: ArrayList<GeoJsonFeature> by lazy {
        val inputStream: InputStream = applicationContext.assets.open("example.txt")
        val text = inputStream.bufferedReader().use { it.readText() }

        // The asset is hex text of AES/CBC ciphertext; it must be produced by encrypt with the
        // same key and IV.
        val decrypted = decrypt(text, KEY_PROPERTIES)
        val geoJson = JSONObject(decrypted)

        val geoJsonParser = GeoJsonParser(geoJson)
        geoJsonParser.features
    }
    private var prayerParams: PrayerParams? = null

    init {
        // Touching the lazy property reads, decrypts and parses the asset during construction, so
        // a failure surfaces in getInstance.
        geoJsonParams // Parse the GeoJson features eagerly
    }

    fun getPrayerParams(location: ILocation): PrayerParams =
        prayerParams ?: readPrayerParams(location).also {
            prayerParams = it
        }

    fun updatePrayerParams(location: ILocation) {
        prayerParams = readPrayerParams(location)
    }

    private fun readPrayerParams(location: ILocation): PrayerParams {
        // Work on a copy so removeAll and the sort never alter the cached feature list shared by
        // later calls.
        val features = ArrayList(geoJsonParams)

        // Фильтрация тех, в которых вхоидт location
        features.removeAll {
            !checkPolygonType(it.geometry, location)
        }

        // Highest "level" first, so first() below takes the highest-level region that contains the
        // location.
        features.sortByDescending { it.getProperty("level") }// Сортируем по убыванию level
        return if (features.isNotEmpty()) {
            val prayerParamsString = features.first().getProperty("prayer_params")
            Json { ignoreUnknownKeys = true }.decodeFromString<PrayerParams>(prayerParamsString)
        } else {
            // No region contains the location, so PrayerParams.mwl is used instead.
            PrayerParams.mwl(location)
        }
    }

    fun encrypt(string: String, key: String): String {
        val iv: AlgorithmParameterSpec = IvParameterSpec(INIT_VECTOR.toByteArray())
        val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
        return String(Hex.encodeHex(cipher.doFinal(string.toByteArray())))
    }

    private fun decrypt(string: String, key: String): String {
        val iv: AlgorithmParameterSpec = IvParameterSpec(INIT_VECTOR.toByteArray())
        val skeySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)
        val decodeHex = Hex.decodeHex(string.toCharArray())
        return String(cipher.doFinal(decodeHex))
    }

    private fun checkPolygonType(
        geometry: Geometry<*>,
        location: ILocation
    ): Boolean {
        return when (geometry) {
            is GeoJsonPolygon -> {
                // Only the outer ring is tested, so a point inside a hole still matches.
                containsLocation(geometry.outerBoundaryCoordinates, location)
            }
            is GeoJsonMultiPolygon -> {
                var result = false
                geometry.polygons.forEach {
                    if (containsLocation(it.outerBoundaryCoordinates, location)) {
                        result = true
                    }
                }
                result
            }
            is GeoJsonGeometryCollection -> {
                var result = false
                geometry.geometries.forEach {
                    // Recursion covers nested collections; one matching member is enough. Points
                    // and lines never match.
                    if (checkPolygonType(it, location)) result = true
                }
                result
            }
            else -> {
                false
            }
        }
    }

    /**
     * With geodesic false, PolyUtil treats polygon edges as straight lines in Mercator projection.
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


    companion object {
        private const val KEY_PROPERTIES = "PLACEHOLDER_AES_KEY_32_BYTES_XXX"
        private const val INIT_VECTOR = "PLACEHOLDER_IV16"

        @Volatile
        private var instance: PrayerParamsRepository? = null

        fun getInstance(applicationContext: Context) =
            instance ?: synchronized(this) {
                // The second null check inside the lock keeps two threads from each creating an
                // instance.
                instance ?: PrayerParamsRepository(applicationContext).also { instance = it }
            }
    }
}

/*
 * Holds module-internal base addresses for API calls and downloads, plus the prayer parameters
 * file under the download host. The JVM system property prayertimes.dl.base points the download
 * base elsewhere, such as at a local stand-in server.
 */
package ru.galrivio.prayertimes.internal

internal const val API_BASE = "https://api.sample-vendor.example"
internal val DL_BASE: String = System.getProperty("prayertimes.dl.base", "https://dl.sample-vendor.example")

internal val PRAYER_PARAMS_URL = "$DL_BASE/prayer_times/params_release"

/*
 * Holds module-internal base addresses for API calls and downloads, plus the prayer parameters
 * file under the download host.
 */
package ru.galrivio.prayertimes.internal

internal const val PRAYER_PARAMS_URL = "https://dl.sample-vendor.example/prayer_times/params_release"

internal const val API_BASE = "https://api.sample-vendor.example"
internal const val DL_BASE = "https://dl.sample-vendor.example"

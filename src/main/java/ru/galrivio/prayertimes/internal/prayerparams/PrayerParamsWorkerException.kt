/*
 * A failed prayer params download; className names the exception or HTTP error behind it.
 */
package ru.galrivio.prayertimes.internal.prayerparams

internal class PrayerParamsWorkerException(
    override val message: String,
    val className: String,
) : Exception(message)

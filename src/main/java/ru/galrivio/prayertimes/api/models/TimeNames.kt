/*
 * The fourteen times of a prayer day, in the order of the day. value is the key the legacy
 * TimeIsVisible preferences stored each time under.
 */
package ru.galrivio.prayertimes.api.models

import android.content.res.Resources
import ru.galrivio.prayertimes.R

/**
 * The entries are declared in the order of the day. The value strings are the keys read back from
 * the legacy TimeIsVisible preferences; FacadeTest writes "sunrise" and "midnight" there and reads
 * them back as SUNRISE and MIDNIGHT. Changing a value would stop that time's legacy visibility
 * from being found.
 */
enum class TimeNames(val value: String) {
    IMSAK("imsak"),
    FAJR("fajr"),
    SUNRISE("sunrise"),
    DUHA("duha"),
    /**
     * The Ā in this and KARĀHAH is part of the Kotlin identifier, so callers must write it with
     * the macron, while value stays plain ASCII.
     */
    AL_DAWHA_AL_KUBRĀ("al_dawha_al_kubra"),
    ZENITH("zenith"),
    DHUHR("dhuhr"),
    ASR("asr"),
    KARĀHAH("karahah"),
    SUNSET("sunset"),
    MAGHRIB("maghrib"),
    ISHA("isha"),
    MIDNIGHT("midnight"),
    QIYAM("qiyam");

    companion object {
        /**
         * The five obligatory prayers.
         */
        fun isFard(name: TimeNames): Boolean = name in listOf(FAJR, DHUHR, ASR, MAGHRIB, ISHA)

        /**
         * The when has no else branch, so adding an entry without mapping it to a string resource
         * fails at compile time instead of at runtime.
         */
        fun localizedNotificationString(name: TimeNames, resources: Resources): String =
            resources.getString(
                when (name) {
                    IMSAK -> R.string.imsak
                    FAJR -> R.string.fajr
                    SUNRISE -> R.string.sunrise
                    DUHA -> R.string.duha
                    AL_DAWHA_AL_KUBRĀ -> R.string.al_dawha_al_kubra
                    ZENITH -> R.string.zenith
                    DHUHR -> R.string.dhuhr
                    ASR -> R.string.asr
                    KARĀHAH -> R.string.karahah
                    SUNSET -> R.string.sunset
                    MAGHRIB -> R.string.maghrib
                    ISHA -> R.string.isha
                    MIDNIGHT -> R.string.midnight
                    QIYAM -> R.string.qiyam
                }
            )
    }
}

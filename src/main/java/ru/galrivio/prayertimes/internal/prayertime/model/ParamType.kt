/*
 * Names the two parameter types, each carrying the text used for it when serialized.
 */
package ru.galrivio.prayertimes.internal.prayertime.model

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
enum class ParamType(val value: String) {
    @SerialName(value = "Dynamic")
    DYNAMIC("Dynamic"),

    @SerialName(value = "TimeTable")
    TIMETABLE("TimeTable");

    companion object {
        /**
         * Exact, case-sensitive match; null or unknown text returns null instead of throwing.
         */
        @JvmStatic
        fun getParamType(paramType: String?): ParamType? = when (paramType) {
            "Dynamic" -> DYNAMIC
            "TimeTable" -> TIMETABLE
            else -> null
        }
    }
}

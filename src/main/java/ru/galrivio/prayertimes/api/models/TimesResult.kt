/*
 * Either a successful TimeModel list or an error wrapping TimesError.
 */
package ru.galrivio.prayertimes.api.models

sealed interface TimesResult {
    data class Success(val times: List<TimeModel>): TimesResult
    class Error(val error: TimesError): TimesResult
}

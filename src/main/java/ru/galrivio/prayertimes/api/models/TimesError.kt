/*
 * Distinct failure kinds carried inside TimesResult.Error; each carries no data.
 */
package ru.galrivio.prayertimes.api.models

sealed interface TimesError {
    class PlacemarkIsNull: TimesError
    class LocationDisabled: TimesError
    class NotAvailable: TimesError
}

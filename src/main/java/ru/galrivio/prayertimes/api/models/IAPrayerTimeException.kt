/*
 * Sealed hierarchy of SDK errors, each subclass carrying a fixed message, so when can match
 * exhaustively.
 */
package ru.galrivio.prayertimes.api.models

public sealed class IAPrayerTimeException(override val message: String) : Exception(message) {
    public class LocationDisabled : IAPrayerTimeException("Location disabled.")
    public class PlacemarkIsNull : IAPrayerTimeException("Placemark is null.")
}

/*
 * Juristic method for Asr: Hanafi takes a shadow twice an object's length, Shafi once.
 */
package ru.galrivio.prayertimes.api.models

enum class Madhhab {
    SHAFI,
    HANAFI,
}

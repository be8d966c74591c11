/*
 * Authorization outcome; both Success and Failed carry an isEnabled flag value.
 */
package ru.galrivio.prayertimes.internal.data.model

sealed interface AuthorizationStatus {
    class Success(val isEnabled: Boolean): AuthorizationStatus
    class Failed(val isEnabled: Boolean, error: Throwable): AuthorizationStatus
}

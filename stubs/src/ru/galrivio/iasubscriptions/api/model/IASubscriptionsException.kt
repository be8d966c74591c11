/*
 * Stand-in for the maker's subscription library (see IASubscriptions).
 */
package ru.galrivio.iasubscriptions.api.model

sealed class IASubscriptionsException(override val message: String) : Exception(message) {
    class AccountDisabled : IASubscriptionsException("Account disabled.")
}

/*
 * Stand-in for the maker's subscription (billing) library, which no registry serves. It answers
 * "not enabled": nothing in the program turns it on.
 */
package ru.galrivio.iasubscriptions.api

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class IASubscriptions private constructor() {

    fun isEnabled(): Flow<Boolean> = enabled

    companion object {
        internal val enabled = MutableStateFlow(false)

        fun initialize(context: Context, apiKey: String) = IASubscriptions()
    }
}

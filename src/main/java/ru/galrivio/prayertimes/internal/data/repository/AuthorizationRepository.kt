/*
 * Tracks whether an API key is authorized: fetch asks the remote account endpoint, saves the
 * enabled flag in encrypted storage and emits an AuthorizationStatus on authorizedStatus, while
 * check answers synchronously from that saved flag. A 401 is saved as unauthorized; other failures
 * leave the saved flag as it was. The built-in key bypasses both storage and network.
 */
package ru.galrivio.prayertimes.internal.data.repository

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.galrivio.prayertimes.internal.data.model.AuthorizationStatus
import ru.galrivio.prayertimes.internal.data.service.PrayerTimesService
import ru.galrivio.prayertimes.internal.data.storage.EncryptedStorage

internal class AuthorizationRepository(applicationContext: Context) {

    private val encryptedStorage = EncryptedStorage(applicationContext)

    /**
     * No replay or buffer: a status emitted while nothing collects is dropped, and emit suspends
     * until every current collector takes it.
     */
    private val _authorizedStatus = MutableSharedFlow<AuthorizationStatus>()
    val authorizedStatus: Flow<AuthorizationStatus> = _authorizedStatus

    /**
     * Built only on the first fetch with a non-built-in key, so check never creates the HTTP
     * client.
     */
    private val service: PrayerTimesService by lazy {
        val loggingInterceptor = HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.HEADERS)

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.prayer-service.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

        retrofit.create(PrayerTimesService::class.java)
    }

    // The built-in key is always authorized; any other key uses the last stored status (authorized by default).
    fun check(apiKey: String): Boolean {
        // runBlocking blocks the calling thread until the encrypted read finishes.
        return apiKey == GALRIVIO_API_KEY
                || runBlocking { encryptedStorage.get(AUTHORIZATION_STATUS_KEY, true) }
    }

    private var job: Job? = null

    suspend fun fetch(apiKey: String) {
        if (apiKey == GALRIVIO_API_KEY) return
        withContext(Dispatchers.IO) {
            // Only one request runs at a time; a second call while it is active returns at once
            // without waiting for its result.
            if (job?.isActive == true) return@withContext

            // The job is a child of the withContext scope, so fetch still suspends until the
            // request and its emission finish.
            job = launch {
                runCatching {
                    service.getAccount(apiKey)
                }
                .onSuccess { result ->
                    encryptedStorage.set(AUTHORIZATION_STATUS_KEY, result.isEnabled)
                    _authorizedStatus.emit(AuthorizationStatus.Success(result.isEnabled))

                }.onFailure {
                    when {
                        // Only an HTTP 401 makes the key unauthorized: storing false makes later
                        // check calls return false, and Failed carries false.
                        it is HttpException && it.code() == 401 -> {
                            encryptedStorage.set(AUTHORIZATION_STATUS_KEY, false)
                            _authorizedStatus.emit(AuthorizationStatus.Failed(false, it))
                        }

                        else -> _authorizedStatus.emit(AuthorizationStatus.Failed(true, it))
                    }
                }
            }
        }
    }

    companion object {
        private const val GALRIVIO_API_KEY = "YOUR_API_KEY"
        private const val AUTHORIZATION_STATUS_KEY = "authorization_status_key"
    }
}

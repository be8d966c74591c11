/*
 * Loads the notification sound catalogue from a remote JSON endpoint and publishes the outcome
 * through a state flow that starts as Loading. execute launches a single fetch on an IO scope.
 * fetch sets Loading, calls the Retrofit service and maps the DTO list to domain models on
 * success; on failure it calls itself again after a delay until the attempt limit is reached.
 * tryCount and loadSoundsJob are shared between execute and fetch, so only one fetch chain runs at
 * a time.
 */
package ru.galrivio.prayertimes.internal.notifications.usecase

import android.content.Context

import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.galrivio.prayertimes.api.models.NotificationSoundResult
import ru.galrivio.prayertimes.api.usecase.GetRemoteNotificationSoundsUsecase
import ru.galrivio.prayertimes.internal.DL_BASE
import ru.galrivio.prayertimes.internal.notifications.mapper.toDomain
import ru.galrivio.prayertimes.internal.notifications.service.NotificationService

internal class GetRemoteNotificationSoundsUseCaseImpl(private val context: Context) : GetRemoteNotificationSoundsUsecase {
    /**
     * SupervisorJob keeps the scope usable after a child fails, so later execute calls can still
     * launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var tryCount = 0

    private val _sounds: MutableStateFlow<NotificationSoundResult> =
        MutableStateFlow(NotificationSoundResult.Loading)
    override val sounds: StateFlow<NotificationSoundResult> = _sounds

    private val notificationService: NotificationService by lazy {
        // The client is built lazily on the first request, which runs on the IO dispatcher;
        // responses are cached in the app cache directory per HTTP caching headers.
        val cacheSize = 10 * 1024 * 1024L // 10 MB
        val cache = Cache(context.cacheDir, cacheSize)

        val interceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }
        val httpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(interceptor)
            .build()

        Retrofit.Builder()
            .baseUrl(DL_BASE)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
            .create(NotificationService::class.java)
    }

    private var loadSoundsJob: Job? = null

    override fun execute() {
        // Skipping while a job is active stops two chains from sharing and resetting tryCount
        // mid-retry.
        if (loadSoundsJob?.isActive == true) return

        tryCount = 0

        loadSoundsJob = coroutineScope.launch(Dispatchers.IO) {
            fetch()
        }
    }

    private suspend fun fetch() {
        _sounds.value = NotificationSoundResult.Loading

        // Trace: attempt 1 runs immediately, attempts 2 and 3 each wait 3 s first, so a full
        // failure takes about 6 s of delay before Failed.
        tryCount++

        if (tryCount > 1) delay(3000L)

        runCatching {
            notificationService.getSounds()
        }
            .onSuccess {
                _sounds.value = NotificationSoundResult.Success(it.toDomain())
            }
            .onFailure {
                // Up to three attempts in total; no retry when the host can't be resolved
                if (tryCount < 3 && it !is UnknownHostException) {
                    fetch()
                } else {
                    _sounds.value = NotificationSoundResult.Failed
                }
            }
    }
}

/*
 * Loads the list of notification sounds over HTTP and publishes the outcome through a StateFlow
 * that starts at Loading. The execute method starts one fetch coroutine on the IO scope unless an
 * earlier one is still running. The fetch method makes at most three attempts, waiting 3 seconds
 * before each retry, and stops retrying at once on UnknownHostException. The Retrofit service is
 * built on first use, with a 10 MB disk cache in the app's cache directory.
 */
package ru.galrivio.prayertimes.internal.domain.usecase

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
import ru.galrivio.prayertimes.internal.data.mapper.toDomain
import ru.galrivio.prayertimes.internal.data.service.PrayerTimesService

internal class GetRemoteNotificationSoundsUseCaseImpl(
    private val context: Context
) : GetRemoteNotificationSoundsUsecase {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope, so later execute
     * calls can still launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _sounds = MutableStateFlow<NotificationSoundResult>(NotificationSoundResult.Loading)
    override val sounds: StateFlow<NotificationSoundResult> = _sounds

    /**
     * Built on the first getSounds call, so that call runs on the IO dispatcher; only request and
     * response headers are logged.
     */
    private val prayerTimesService: PrayerTimesService by lazy {
        val cacheSize = (10 * 1024 * 1024).toLong() // 10 MB
        val cache = Cache(context.cacheDir, cacheSize)

        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }
        val okHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(loggingInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl("https://dl.sounds.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(PrayerTimesService::class.java)
    }

    private var loadSoundsJob: Job? = null
    /**
     * Counts attempts within one execute run; execute resets it so each run gets its full three
     * attempts.
     */
    private var tryCount = 0

    override fun execute() {
        // A call made while a fetch is still running is ignored rather than starting a parallel
        // load.
        if (loadSoundsJob?.isActive == true) return
        tryCount = 0
        loadSoundsJob = coroutineScope.launch(Dispatchers.IO) {
            fetch()
        }
    }

    private suspend fun fetch() {
        // Set on every attempt, so observers see Loading during the retry delay too.
        _sounds.value = NotificationSoundResult.Loading

        tryCount++
        if (tryCount > 1) { // wait before retrying
            delay(3000)
        }

        runCatching {
            prayerTimesService.getSounds()
        }.onSuccess {
            _sounds.value = NotificationSoundResult.Success(it.toDomain())
        }.onFailure {
            // Trace: attempts 1 and 2 fail, so fetch recurses; attempt 3 fails, 3 < 3 is false, so
            // the result becomes Failed. An unknown host fails on the first attempt with no retry.
            if (tryCount < 3 && it !is UnknownHostException) {
                fetch()
            } else {
                _sounds.value = NotificationSoundResult.Failed
            }
        }
    }
}

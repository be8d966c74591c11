/*
 * Downloads the prayer parameters file into app storage as a WorkManager job and reports each
 * outcome to PrayerParamsAnalytics, with its duration in whole seconds. doWork injects its
 * dependencies and makes a cached HTTP request. It then either reports no change (a 304 or a cache
 * hit) or streams the body to a temporary file, checks its length, moves it over the Params file
 * and stamps it with the Last-Modified date. The companion schedules a one-off foreground run and
 * a daily background run, told apart by IS_BACKGROUND_KEY, and only background runs push the new
 * file into the facade. Whether the file changed is returned under IS_CHANGE_KEY in the output
 * data.
 */
package ru.galrivio.prayertimes.internal.prayerparams

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.io.FileOutputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import ru.galrivio.prayertimes.api.PrayerTimeSdk
import ru.galrivio.prayertimes.internal.PRAYER_PARAMS_URL
import ru.galrivio.prayertimes.internal.PrayerTimeFacadeImpl

/**
 * Built by WorkManager with only a context and parameters, so other dependencies cannot come
 * through the constructor and are injected at the start of doWork.
 */
internal class PrayerParamsWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Filled by the inject call in doWork, so it must not be read before that call has run.
     */
    @Inject
    lateinit var prayerParamsAnalytics: PrayerParamsAnalytics

    /**
     * Built lazily, once per worker instance, on the first request. The disk cache holds 10 * 1024
     * * 1024 = 10485760 bytes, and the logger writes request and response headers but never
     * bodies.
     */
    private val client by lazy {
        val cacheSize = (10 * 1024 * 1024).toLong()
        val cache = Cache(applicationContext.cacheDir, cacheSize)
        val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)
        OkHttpClient.Builder()
            .addInterceptor(logging)
            .cache(cache)
            .build()
    }

    /**
     * The whole body runs on the IO dispatcher because both execute() and the file copy block the
     * thread.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val isBackground = inputData.getBoolean(IS_BACKGROUND_KEY, false)
        // The start time is taken first, so every reported duration also covers injection and the
        // network call.
        val start = LocalTime.now()
        // Injection must happen before any step that reports to analytics. Without a component the
        // run ends in failure.
        PrayerTimeSdk.componentRef.get()?.inject(this@PrayerParamsWorker)
            ?: return@withContext prayerParamsAnalytics.failure(
                start.until(LocalTime.now(), ChronoUnit.SECONDS),
                PrayerParamsWorkerException(
                    "PrayerTimeComponent is not initialized. Call PrayerTimeSdk.init(...) first.",
                    "Unknown"
                ),
                isBackground
            )
                .let {
                    Result.failure()
                }
        val url = PRAYER_PARAMS_URL
        val request = Request.Builder()
            .url(url)
            .header("Accept-Encoding", "identity")
            .cacheControl(CacheControl.Builder().maxAge(120, TimeUnit.SECONDS).build())
        val response = try {
            // Any exception thrown while executing the call, such as having no connection or a
            // timeout, is reported and ends the run as failure, with no retry.
            client.newCall(request.build()).execute()
        } catch (e: Throwable) {
            prayerParamsAnalytics.failure(
                start.until(LocalTime.now(), ChronoUnit.SECONDS),
                PrayerParamsWorkerException(e.message ?: e.toString(), e.javaClass.name),
                isBackground
            )
            return@withContext Result.failure()
        }
        // use closes the response on every return path below, including the early returns.
        response.use {
            // Not modified on the server, or served from the local cache
            if (
                it.networkResponse?.code == 304 ||
                (it.cacheResponse != null && it.networkResponse == null)
            ) {
                // The first argument false marks a successful run that did not change the file.
                prayerParamsAnalytics.success(
                    false,
                    start.until(LocalTime.now(), ChronoUnit.SECONDS),
                    isBackground
                )
                return@withContext Result.success(
                    workDataOf(
                        IS_CHANGE_KEY to false
                    )
                )
            }
            // Only 2xx responses write the file. Every other code is reported under the
            // HttpException class name and ends in failure, never in a retry.
            when (it.code) {
                in 200..299 -> {
                    val body = it.body ?: return@withContext prayerParamsAnalytics.failure(
                        start.until(LocalTime.now(), ChronoUnit.SECONDS),
                        PrayerParamsWorkerException("Response body is null", "Unknown"),
                        isBackground).let {
                        Result.failure()
                    }
                    // The temporary file is in the same directory as the target, so the move below
                    // is a rename within a single file system.
                    val file = File(applicationContext.filesDir, "Params")
                    val tempFile = File(applicationContext.filesDir, "Params.tmp")
                    // This is -1 when the server sends no Content-Length, for example with a
                    // chunked body.
                    val contentLength = body.contentLength()
                    var copiedLength: Long = -1
                    try {
                        // Syncing the descriptor before the move ensures the bytes are on disk
                        // before the temporary file replaces the old one.
                        FileOutputStream(tempFile).use { output ->
                            body.byteStream().use { input ->
                                copiedLength = input.copyTo(output)
                            }
                            output.fd.sync()
                        }
                        // With a declared length of 5000 and 4800 bytes copied, this throws, and
                        // the catch below deletes the temporary file and returns failure.
                        if (contentLength >= 0 && copiedLength != contentLength) {
                            throw PrayerParamsWorkerException(
                                "Error download file $url), http status code ${it.code}, " +
                                    "contentLength = $contentLength, " +
                                    "copiedLength = $copiedLength",
                                "Unknown"
                            )
                        }
                        // When the length is unknown, a failure event is recorded but the download
                        // still goes on to replace the file and report success.
                        if (contentLength < 0) {
                            prayerParamsAnalytics.failure(
                                start.until(LocalTime.now(), ChronoUnit.SECONDS),
                                PrayerParamsWorkerException(
                                    "Error download file $url), http status code ${it.code}, " +
                                        "contentLength = $contentLength, " +
                                        "copiedLength = $copiedLength",
                                    "Unknown"
                                ),
                                isBackground
                            )
                        }
                        // The atomic rename means readers see either the old file or the new one.
                        // File systems without atomic moves fall back to a plain replace.
                        try {
                            Files.move(
                                tempFile.toPath(),
                                file.toPath(),
                                StandardCopyOption.REPLACE_EXISTING,
                                StandardCopyOption.ATOMIC_MOVE
                            )
                        } catch (_: AtomicMoveNotSupportedException) {
                            Files.move(
                                tempFile.toPath(),
                                file.toPath(),
                                StandardCopyOption.REPLACE_EXISTING
                            )
                        }
                        // requireNotNull throws when the Last-Modified header is absent. By then
                        // the file has already been replaced, yet the catch still reports failure.
                        file.setLastModified(
                            requireNotNull(
                                it.headers.getDate("Last-Modified")
                            ).time
                        )
                        // The first argument true marks a run that replaced the file.
                        prayerParamsAnalytics.success(
                            true,
                            start.until(LocalTime.now(), ChronoUnit.SECONDS),
                            isBackground
                        )
                        // Only background runs reload the parameters through the facade itself,
                        // while foreground runs only return IS_CHANGE_KEY.
                        if (isBackground) {
                            ((PrayerTimeSdk.facade() as PrayerTimeFacadeImpl).updateParams())
                        }
                        Result.success(
                            workDataOf(
                                IS_CHANGE_KEY to true
                            )
                        )
                    } catch (e: Throwable) {
                        // The temporary file is removed so that a partial download never lingers
                        // in filesDir.
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }
                        prayerParamsAnalytics.failure(
                            start.until(LocalTime.now(), ChronoUnit.SECONDS),
                            PrayerParamsWorkerException(e.message ?: e.toString(), e.javaClass.name),
                            isBackground
                        )
                        Result.failure()
                    }
                }

                in 400..499 -> {
                    prayerParamsAnalytics.failure(
                        start.until(LocalTime.now(), ChronoUnit.SECONDS),
                        PrayerParamsWorkerException(
                            "Error download file $url), http status code ${it.code}",
                            HttpException::class.java.name
                        ),
                        isBackground
                    )
                    return@withContext Result.failure()
                }

                in 500..599 -> {
                    prayerParamsAnalytics.failure(
                        start.until(LocalTime.now(), ChronoUnit.SECONDS),
                        PrayerParamsWorkerException(
                            "Error download file $url), http status code ${it.code}",
                            HttpException::class.java.name
                        ),
                        isBackground
                    )
                    return@withContext Result.failure()
                }

                else -> {
                    prayerParamsAnalytics.failure(
                        start.until(LocalTime.now(), ChronoUnit.SECONDS),
                        PrayerParamsWorkerException(
                            "Error download file $url), http status code ${it.code}",
                            HttpException::class.java.name
                        ),
                        isBackground
                    )
                    return@withContext Result.failure()
                }
            }
        }
    }

    companion object {
        /**
         * Output key that is true only when this run wrote a new file.
         */
        const val IS_CHANGE_KEY = "IS_CHANGE_KEY"
        /**
         * Input key that is false for enqueueWork runs and true for enqueuePeriodicWork runs. It
         * defaults to false if absent.
         */
        const val IS_BACKGROUND_KEY = "IS_BACKGROUND_KEY"

        /**
         * Requires network and enough storage. Under KEEP, a call made while a run of the same
         * name is pending leaves that run in place and drops this new request.
         */
        fun enqueueWork(context: Context): UUID {
            val inputData = workDataOf(IS_BACKGROUND_KEY to false)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build()
            val request = OneTimeWorkRequestBuilder<PrayerParamsWorker>()
                .setInputData(inputData)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork("prayerparams:work", ExistingWorkPolicy.KEEP, request)
            return request.id
        }

        /**
         * REPLACE cancels any existing daily schedule and starts a new one, so each call resets
         * the first run time.
         */
        fun enqueuePeriodicWork(context: Context) {
            val hour = 6
            val now = ZonedDateTime.now(ZoneId.systemDefault())
            val todayMorning = now.toLocalDate().atTime(hour, 0)
                .atZone(ZoneId.systemDefault())
            // First run at the next occurrence of the given hour
            val delay = Duration.between(
                now,
                if (now.isBefore(todayMorning)) todayMorning else todayMorning.plusDays(1)
            )
            val inputData = workDataOf(IS_BACKGROUND_KEY to true)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .setRequiresCharging(true)
                .build()
            // The period is one day, with a flex window of hour minutes, which is 6, at the end of
            // each period. Charging is also required, so a run can slip until the device is
            // charging and connected.
            val request = PeriodicWorkRequestBuilder<PrayerParamsWorker>(1, TimeUnit.DAYS, hour.toLong(), TimeUnit.MINUTES)
                .setInputData(inputData)
                .setInitialDelay(delay.toMillis(), TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("prayerparams:periodicwork", ExistingPeriodicWorkPolicy.REPLACE, request)
        }
    }

}

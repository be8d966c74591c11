/*
 * Plays prayer-time notification sounds, building a new ExoPlayer on each call. A fixed set of
 * sound ids gets a plain player, and every other sound is streamed through a disk cache. play
 * always calls stop first, may launch a coroutine that seeks within an adhan, and for an uncached
 * remote sound starts a polling coroutine that reports buffering progress. Status and finish
 * callbacks reach the caller from player listeners and from these coroutines. player,
 * playerListener and both jobs are shared mutable state that stop, pause, resume and changeVolume
 * read.
 */
package ru.galrivio.prayertimes.internal

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultAllocator
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.galrivio.prayertimes.api.PrayerTimePlayer
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundPlayStatus
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeModel
import ru.galrivio.prayertimes.api.models.TimeNames
import ru.galrivio.prayertimes.api.models.TimesAndNextTimeResult

@SuppressLint("UnsafeOptInUsageError")
internal class PrayerTimePlayerImpl @Inject constructor(
    private val applicationContext: Context
) : PrayerTimePlayer {

    /**
     * SupervisorJob keeps one failed or cancelled child from cancelling the scope, so later play
     * calls can still launch jobs here.
     */
    private val coroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )
    private var player: ExoPlayer? = null
    private var playerListener: Player.Listener? = null

    /**
     * Created lazily on first use by a remote play, hasCached or clearCache. The size cap is 100 *
     * 1024 * 1024 = 104,857,600 bytes, and past it the least recently used sounds are evicted. A
     * SimpleCache locks its folder, so only one instance may use this directory at a time.
     */
    private val cache: SimpleCache by lazy {
        val cacheSize = 100 * 1024 * 1024
        val cacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize.toLong())
        SimpleCache(
            applicationContext.filesDir.resolve("prayer_times_notification_sounds"),
            cacheEvictor,
            StandaloneDatabaseProvider(applicationContext)
        )
    }
    /**
     * Reads are served from the cache and fall back to HTTP on a miss, with downloaded bytes
     * written into the cache.
     */
    private val cacheDataSourceFactory by lazy {
        val userAgent = "user-agent"
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(
                DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
            )
    }
    /**
     * Minimum buffer is 300 s and maximum 600 s. Playback starts after 1.5 s is buffered, or after
     * 3 s following a rebuffer. Byte targets are unset and time wins, so a whole sound can be
     * buffered ahead.
     */
    private val loadControl by lazy {
        DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(
                300000,
                600000,
                1500,
                3000,
            )
            .setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    private var adhanPlayingJob: Job? = null
    private var timerJob: Job? = null

    private val _nowPrayer = MutableStateFlow<TimeModel?>(null)

    /**
     * The prayer time now in effect, as the facade last reported it; null while unknown.
     */
    val nowPrayer: StateFlow<TimeModel?> = _nowPrayer

    fun updateCurrentTime(result: Result<TimesAndNextTimeResult>?) {
        _nowPrayer.value = result?.getOrNull()?.playerTime
    }

    /**
     * Cache keys are URLs here, matching the cache data source's default key. A length of -1 means
     * no length is recorded, which counts as not cached. Otherwise every byte from 0 to the length
     * must be present.
     */
    private fun hasCached(key: String): Boolean {
        val metadata = cache.getContentMetadata(key)
        val contentLength = ContentMetadata.getContentLength(metadata)
        return if (contentLength == -1L) {
            false
        } else cache.isCached(key, 0, contentLength)
    }

    private fun playLocalUrl(
        url: String,
        attributes: AudioAttributes,
        finished: () -> Unit
    ) {
        // Needs no cache or custom load control. finished fires when the player reaches
        // STATE_ENDED. The previous player, already stopped by play, is released first.
        player?.release()
        player = ExoPlayer.Builder(applicationContext).build()
        playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if (playbackState == Player.STATE_ENDED) {
                    finished()
                }
            }
        }
        player?.run {
            setMediaItem(MediaItem.fromUri(url))
            setAudioAttributes(attributes, false)
            playerListener?.let { addListener(it) }
            prepare()
            play()
        }
    }

    private fun playRemoteUrl(
        url: String,
        attributes: AudioAttributes,
        status: (NotificationSoundPlayStatus) -> Unit,
        finished: () -> Unit = {},
    ) {
        player?.release()
        player = ExoPlayer.Builder(applicationContext)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(applicationContext)
                    .setDataSourceFactory(cacheDataSourceFactory)
            )
            .setLoadControl(loadControl)
            .build()
        playerListener = object : Player.Listener {
            // A load or playback error reports Failure and stops the progress poll, so Loading is
            // not reported after a failure.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                status(NotificationSoundPlayStatus.Failure)
                timerJob?.cancel()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if (playbackState == Player.STATE_ENDED) {
                    finished()
                }
            }
        }
        // Uses the same cache-backed factory as the player's default source factory, so the bytes
        // land under the URL key.
        player?.run {
            setMediaSource(
                ProgressiveMediaSource
                    .Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url))
            )
            setAudioAttributes(attributes, false)
            playerListener?.let { addListener(it) }
            prepare()
            play()
        }
        // A fully cached sound reports Success at once and skips polling.
        if (hasCached(url)) {
            status(NotificationSoundPlayStatus.Success)
        } else {
            // Reports buffering progress until the sound is fully cached
            timerJob = coroutineScope.launch(Dispatchers.Main) {
                while (true) {
                    delay(50L)
                    val percent = player?.bufferedPercentage
                    // The poll runs every 50 ms while the loop continues. For example, a buffered
                    // percentage of 42 reports Loading(42). At 100, or with no player, it falls
                    // through to the full-cache check.
                    if (percent != null && percent >= 0 && percent <= 99) {
                        status(NotificationSoundPlayStatus.Loading(percent))
                        continue
                    }
                    if (hasCached(url)) {
                        status(NotificationSoundPlayStatus.Success)
                        // Cancels only this coroutine, and the next delay ends the loop. stop or a
                        // player error can also end it.
                        cancel()
                    }
                }
            }
        }
    }

    override fun play(
        sound: NotificationSound,
        timeName: TimeNames,
        status: (NotificationSoundPlayStatus) -> Unit,
        finished: () -> Unit,
        attributes: AudioAttributes,
    ) {
        // Stopping first keeps the previous sound's jobs and listener from firing callbacks for
        // the new one.
        stop()
        when (sound.type) {
            NotificationSoundType.Disabled,
            NotificationSoundType.Silent -> {
                // Success is reported here, but playback below still runs whenever uri is
                // non-null.
                status(NotificationSoundPlayStatus.Success)
            }

            NotificationSoundType.Alarm,
            NotificationSoundType.Default -> {}

            NotificationSoundType.Adhan -> {
                // Outside Fajr, jumps from the first mark (seconds) to the second one
                if (timeName != TimeNames.FAJR && sound.fajrTimeRange != null)
                    // For example, with fajrTimeRange of [10, 40] the coroutine waits 10 s after
                    // launch and then seeks to 40 s. Without fajrTimeRange the sound plays through.
                    adhanPlayingJob = coroutineScope.launch(Dispatchers.Main) {
                        delay((sound.fajrTimeRange[0] * 1000).toLong())
                        player?.seekTo((sound.fajrTimeRange[1] * 1000).toLong())
                    }
            }
        }
        // Without a uri only the status above has been reported, and no player is created.
        val url = sound.uri ?: return
        // Local sounds need no download, so Success is reported right after playback starts.
        if (isLocalUrl(sound.id)) {
            playLocalUrl(url, attributes, finished)
            status(NotificationSoundPlayStatus.Success)
        } else {
            playRemoteUrl(url, attributes, status, finished)
        }
    }

    /**
     * Cancels both jobs and detaches the listener before stopping, so finished and status are not
     * called again for this playback.
     */
    override fun stop() {
        if (adhanPlayingJob?.isActive == true) {
            adhanPlayingJob?.cancel()
        }
        if (timerJob?.isActive == true) {
            timerJob?.cancel()
        }
        playerListener?.let { player?.removeListener(it) }
        player?.stop()
    }

    /**
     * Pausing only clears playWhenReady, so resume continues from the same position. Both calls do
     * nothing when no player exists.
     */
    override fun pause(): Unit = with(player) {
        this?.playWhenReady = false
        this?.playbackState
    }

    override fun resume(): Unit = with(player) {
        this?.playWhenReady = true
        this?.playbackState
    }

    override fun release() {
        player?.release()
    }

    fun changeVolume(volume: Float) = with(player) {
        this?.volume = volume
    }

    /**
     * Any cache entry whose key matches neither a sound uri nor a prepare-notification sound uri
     * is removed. For example, with uris {A, B} the keys A, B and C leave only A and B. Null uris
     * never match a key.
     */
    fun clearCache(params: Map<TimeNames, NotificationParam>) {
        val selectedUris = params.values.map {
            it.sound.uri
        } + params.values.map {
            it.prepareNotificationParam.sound.uri
        }
        cache.keys.forEach {
            if (selectedUris.none { uri -> uri == it }) {
                cache.removeResource(it)
            }
        }
    }

    /**
     * Ids are matched exactly, so case and separators must be identical.
     */
    private fun isLocalUrl(soundId: String) = when (soundId) {
        "Default" -> true
        "Mishary_Rashid_Alafasy" -> true
        "Long_Sonar" -> true
        "Muhammad-Nabi" -> true
        else -> false
    }
}

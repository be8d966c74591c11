/*
 * Plays prayer-time notification sounds through a single Media3 ExoPlayer held by a process-wide
 * singleton. play stops any earlier playback and jobs, may schedule an Adhan seek, then rebuilds
 * the player. Sounds whose id is in a fixed set play directly from their uri. Others stream
 * through a disk cache fed over HTTP and use a large-buffer load control. Status and finished
 * callbacks come from player listeners and, for remote sounds not yet fully cached, a polling
 * coroutine on the main thread. The cache, data source factory and load control are built lazily
 * and shared by every later play.
 */
package ru.galrivio.prayertimes.internal.domain

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.common.AudioAttributes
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.galrivio.prayertimes.api.PrayerTimePlayer
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.NotificationSound
import ru.galrivio.prayertimes.api.models.NotificationSoundPlayStatus
import ru.galrivio.prayertimes.api.models.NotificationSoundType
import ru.galrivio.prayertimes.api.models.TimeNames

@SuppressLint("UnsafeOptInUsageError")
internal class PrayerTimePlayerImpl private constructor(
    internal val applicationContext: Context,
) : PrayerTimePlayer {

    /**
     * SupervisorJob keeps a failed or cancelled job from cancelling the scope, so later launches
     * still work.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val cache by lazy {
        // 100 × 1024 × 1024 = 104,857,600 bytes; past that, the least recently used entries are
        // evicted.
        val cacheSize = 100L * 1024 * 1024
        val cacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize)
        val databaseProvider = StandaloneDatabaseProvider(applicationContext)
        // SimpleCache permits only one instance per directory, which the singleton plus this lazy
        // property maintain.
        SimpleCache(
            applicationContext.filesDir.resolve("prayer_times_notification_sounds"),
            cacheEvictor,
            databaseProvider,
        )
    }

    private val cacheDataSourceFactory by lazy {
        val httpDataSourceFactory = DefaultHttpDataSource
            .Factory()
            .setUserAgent("user-agent")
        CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(httpDataSourceFactory)
    }

    private val loadControl by lazy {
        // Buffers at least 300,000 ms and at most 600,000 ms, starts after 1,500 ms, and resumes
        // after a rebuffer at 3,000 ms. Preferring time over size lets loading continue to the
        // minimum duration even once the byte target is reached.
        DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(
                300000,
                600000,
                1500,
                3000
            )
            .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
            .setPrioritizeTimeOverSizeThresholds(
                true
            )
            .build()
    }

    /**
     * Replaced on every play that has a uri, so listeners and state belong only to the newest
     * instance.
     */
    var player: ExoPlayer

    private var playerListener: Player.Listener? = null

    private var adhanPlayingJob: Job? = null

    var timerJob: Job? = null

    init {
        // The initial plain player lets pause, resume and stop work before any sound has played.
        player = ExoPlayer.Builder(applicationContext).build()
    }

    override fun stop() {
        if (adhanPlayingJob != null && adhanPlayingJob!!.isActive) {
            adhanPlayingJob?.cancel()
        }

        if (timerJob != null && timerJob!!.isActive) {
            timerJob?.cancel()
        }

        // Removing the listener first keeps the old sound's callbacks from firing for a player
        // that is being stopped or replaced.
        playerListener?.let { player.removeListener(it) }
        player.stop()
    }

    /**
     * A cache entry survives only if its key equals a non-null uri of some main or preparation
     * sound; an empty map removes every entry.
     */
    fun clearCache(params: Map<TimeNames, NotificationParam>) {
        val selectedUrls = (
                params.values.map { it.sound.uri } +
                        params.values.map { it.prepareNotificationParam.sound.uri }
                ).filterNotNull()

        cache.keys.forEach { key ->
            if (selectedUrls.none { it == key }) {
                cache.removeResource(key)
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
        // Cancels the previous seek and polling jobs so they cannot act on the new sound.
        stop()

        when (sound.type) {
            NotificationSoundType.Disabled,
            NotificationSoundType.Silent -> {
                // Success is reported here, but a non-null uri is still played below.
                status(NotificationSoundPlayStatus.Success)
            }

            // An Adhan sound's fajrTimeRange holds two entries, in seconds, and without it the
            // sound plays through. For prayers other than Fajr, after the first value the player
            // jumps to the second, e.g. [10, 25] waits 10,000 ms, then seeks to 25,000 ms. The
            // wait counts from this call, not from when audio starts.
            NotificationSoundType.Adhan -> {
                if (timeName != TimeNames.FAJR && sound.fajrTimeRange != null) {
                    adhanPlayingJob = coroutineScope.launch(Dispatchers.Main) {
                        delay((sound.fajrTimeRange[0] * 1000).toLong())
                        player.seekTo((sound.fajrTimeRange[1] * 1000).toLong())
                    }
                }
            }

            else -> {
                // nothing
            }
        }

        // A null uri plays nothing, and for Adhan or other types no status is reported.
        sound.uri?.let { uri ->
            if (isLocalUrl(sound.id)) {
                playLocalUrl(uri, attributes, finished)
                // Local playback reports success right after starting, since its listener has no
                // error handler.
                status(NotificationSoundPlayStatus.Success)
            } else {
                playRemoteUrl(uri, attributes, status, finished)
            }
        }
    }

    override fun pause() {
        player.playWhenReady = false
        player.playbackState
    }

    override fun resume() {
        player.playWhenReady = true
        player.playbackState
    }

    override fun release() = player.release()

    fun changeVolume(volume: Float) {
        player.volume = volume
    }

    private fun playLocalUrl(url: String, audioAttributes: AudioAttributes, finished: () -> Unit) {
        // The old player is released before rebuilding; its listener was already removed by stop.
        player.release()
        player = ExoPlayer.Builder(applicationContext).build()
        playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)

                if (playbackState == Player.STATE_ENDED) {
                    finished()
                }
            }
        }
        player.setMediaItem(MediaItem.fromUri(url))
        // Passing false means the player does not manage audio focus itself.
        player.setAudioAttributes(audioAttributes, false)
        playerListener?.let { player.addListener(it) }
        player.prepare()
        player.play()
    }

    private fun playRemoteUrl(
        url: String,
        audioAttributes: AudioAttributes,
        status: (NotificationSoundPlayStatus) -> Unit,
        finished: () -> Unit = {},
    ) {
        val mediaSourceFactory = DefaultMediaSourceFactory(applicationContext)
            .setDataSourceFactory(this.cacheDataSourceFactory)
        player.release()
        // Both the source factory and the load control read from the shared lazy cache instances.
        player = ExoPlayer.Builder(applicationContext)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(this@PrayerTimePlayerImpl.loadControl)
            .build()
        playerListener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)

                // Stops the progress polling so no Loading or Success arrives after Failure.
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
        player.setMediaSource(
            ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(url))
        )
        player.setAudioAttributes(audioAttributes, false)
        playerListener?.let { player.addListener(it) }
        player.prepare()
        player.play()

        // A fully cached file needs no progress reports, so success is immediate.
        if (hasCached(url)) {
            status(NotificationSoundPlayStatus.Success)
        } else {
            // Reports buffering progress until the sound is fully cached
            timerJob = coroutineScope.launch(Dispatchers.Main) {
                while (true) {
                    delay(50)

                    val bufferedPercentage = player.bufferedPercentage
                    // For example, 42 gives Loading(42) every 50 ms. At 100 the loop waits
                    // silently until the cache holds the whole file.
                    if (bufferedPercentage in 0..99) {
                        status(
                            NotificationSoundPlayStatus.Loading(bufferedPercentage)
                        )
                    } else if (hasCached(url)) {
                        status(NotificationSoundPlayStatus.Success)
                        // Cancels this launched job itself; the next delay then ends the loop.
                        cancel()
                    }
                }
            }
        }
    }

    private fun hasCached(url: String): Boolean {
        // A length of -1 means the cache does not know the content size yet, so the file counts as
        // not cached.
        val contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(url))
        if (contentLength == -1L) return false
        // True only when every byte from 0 to contentLength is present.
        return cache.isCached(url, 0, contentLength)
    }

    private fun isLocalUrl(soundId: String) =
        soundId == "Mishary_Rashid_Alafasy" ||
                soundId == "Muhammad-Nabi" ||
                soundId == "Long_Sonar" ||
                soundId == "Default"


    companion object {
        @Volatile
        private var instance: PrayerTimePlayerImpl? = null

        fun getInstance(applicationContext: Context): PrayerTimePlayerImpl {
            return instance ?: synchronized(this) {
                instance ?: PrayerTimePlayerImpl(applicationContext).also {
                    instance = it
                }
            }
        }
    }

}

/*
 * Hosts a transparent FlutterFragment beside a native ExoPlayer view and lets Dart drive HLS
 * playback through the "com.playerActivity" method channel. onCreate reuses or starts a cached
 * FlutterEngine, binds the channel handler, attaches the fragment, then looks up the player views.
 * onResume builds a player and onStop releases it. Channel calls such as init, play, seekTo and
 * minimize reach private helpers, while the player listener and a one-second main-thread loop push
 * "data" status maps and "error" messages back to Dart. The flags exoPlayerIsReady and
 * needRecreate, shared by these callbacks, decide when the player is rebuilt and when the activity
 * recreates itself.
 */
package com.example.tritium_smart_android

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FragmentActivity() {

    companion object {
        private const val ENGINE_ID = "FlutterEngineCache"
        private const val TAG_FLUTTER_FRAGMENT = "flutter_fragment"
        /**
         * Kept in the companion, so it outlives any one activity instance; attachFlutterFragment
         * reassigns it on every onCreate, and the forwarding overrides below dereference it with
         * !!, so they rely on onCreate having run.
         */
        private var flutterFragment: FlutterFragment? = null
    }
    /**
     * lockAnimate and lastValue hold minimize's state between channel calls: the previous progress
     * value and whether a scale change has already been applied in the current sweep.
     */
    private var lockAnimate = false
    private var lastValue = 0.0
    /**
     * Set by releasePlayer and consumed once by runRecreate in onStart, so a stop or dispose makes
     * the next start recreate the activity.
     */
    private var needRecreate = false
    private lateinit var exoPlayer: ExoPlayer
    /**
     * Lets setMediaItem build a player on demand when init arrives before onResume or after a
     * release.
     */
    private var exoPlayerIsReady = false
    private lateinit var playerView: PlayerView
    private lateinit var playerLayout: LinearLayout
    private lateinit var playerAspectRatioLayout: AspectRatioFrameLayout
    private var isBuffering = false
    private var isCompleted = false
    private lateinit var methodChannel: MethodChannel
    private lateinit var handler: Handler

    /**
     * sendData re-posts this while the player is playing, which gives roughly one status update
     * per second; releasePlayer removes any pending post.
     */
    private val runSendData = Runnable { sendData() }

    private val mediaListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
             // BUFFERING leaves isCompleted unchanged and ENDED leaves isBuffering unchanged, so
             // each flag is cleared only by IDLE or READY.
             when (playbackState) {
                ExoPlayer.STATE_IDLE -> {
                    isBuffering = false
                    isCompleted = false
                }
                ExoPlayer.STATE_BUFFERING -> {
                    isBuffering = true
                }
                ExoPlayer.STATE_READY -> {
                    isBuffering = false
                    isCompleted = false
                }
                ExoPlayer.STATE_ENDED -> {
                    isCompleted = true
                }
            }
            // Every state change is reported at once, not only on the one-second tick.
            sendData()
            super.onPlaybackStateChanged(playbackState)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            sendData()
            // Runs on both start and pause, so any playing change makes the player layout visible
            // again.
            visible(true)
        }

        override fun onPlayerError(error: PlaybackException) {
            onErrorSend(error)
            super.onPlayerError(error)
        }
    }

    /** config **/
    private fun runRecreate(): Boolean {
        // The Boolean result is ignored by onStart; the flag is cleared before recreate so the new
        // start does not loop.
        if (needRecreate) {
            needRecreate = false
            recreate()
            return true
        }
        return false
    }

    private fun setMediaItem(
        url: String
    ) {
        if (!exoPlayerIsReady) initializePlayer()
        // While playing, the player is stopped and only index 0 is replaced; otherwise
        // setMediaItem replaces the whole playlist. Both paths fall through to prepare, which
        // loads the stream without starting it.
        if (exoPlayer.isPlaying) {
            exoPlayer.stop()
            exoPlayer.replaceMediaItem(
                0, MediaItem.Builder()
                    .setUri(url)
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()
            )
        } else {
            exoPlayer.setMediaItem(
                MediaItem.Builder()
                    .setUri(url)
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()
            )
        }
        exoPlayer.prepare()
    }

    private fun play() {
        playerLayout.visibility = View.VISIBLE
        // Cleared before play so the next status map does not still report an earlier completion.
        isCompleted = false
        exoPlayer.play()
    }

    private fun pause() {
        exoPlayer.pause()
    }

    private fun seekTo(position: Long) {
        exoPlayer.seekTo(position)
    }

    private fun configureMethodChannels(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.playerActivity"
        )
        // Each branch runs its helper and then replies success(null); a missing argument makes the
        // !! throw before any reply, and unknown method names get notImplemented.
        methodChannel.setMethodCallHandler { call, result ->
            when(call.method) {
                "init" -> {
                    setMediaItem(call.argument<String>("url")!!)
                    result.success(null)
                }
                "play" -> {
                    play()
                    result.success(null)
                }
                "pause" -> {
                    pause()
                    result.success(null)
                }
                "seekTo" -> {
                    // The position arrives from Dart as an Int of milliseconds and is widened to
                    // the Long that seekTo takes.
                    seekTo(call.argument<Int>("positionMs")!!.toLong())
                    result.success(null)
                }
                "aspectRatio" -> {
                    setAspectRatio(call.argument<Double>("ratio")!!)
                    result.success(null)
                }
                "minimize" -> {
                    minimize(
                        scaleFactor = call.argument<Double>("scaleFactor")!!,
                        progressFrom = call.argument<Double>("value")!!
                    )
                    result.success(null)
                }
                "dispose" -> {
                    dispose()
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }

    private fun initFlutterEngine(): FlutterEngine {
        // Looking the engine up in the cache first means a recreated activity reuses the running
        // Dart isolate instead of restarting main(); the channel is still rebound below, so
        // callbacks reach the current activity instance.
        var flutterEngine = FlutterEngineCache.getInstance().get(ENGINE_ID)
        if (flutterEngine == null) {
            // Create a FlutterEngine
            flutterEngine = FlutterEngine(this)

            // Configure the Dart entrypoint and start running Dart code. In this case,
            // we're configuring the default entrypoint of "main()" with no arguments.
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
            )

            // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
            FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)

        }

        configureMethodChannels(flutterEngine)
        return flutterEngine
    }

    private fun attachFlutterFragment() {
        // Reusing a fragment the fragment manager restored after recreation keeps a second
        // FlutterFragment from being added to the same container.
        flutterFragment = supportFragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT) as FlutterFragment?
        if (flutterFragment == null) {
            // withCachedEngine needs the engine already stored under ENGINE_ID, which is why
            // onCreate calls initFlutterEngine first.
            flutterFragment = FlutterFragment.withCachedEngine(ENGINE_ID)
                .transparencyMode(TransparencyMode.transparent)
                .shouldAttachEngineToActivity(true)
                .build()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flutterFragment, flutterFragment!!, TAG_FLUTTER_FRAGMENT)
                .commit()
        }
    }

    /** player controller **/
    private fun setAspectRatio(ratio: Double) {
        playerAspectRatioLayout.setAspectRatio(ratio.toFloat())
    }

    private fun visible(state: Boolean) {
        // Returns early when the layout already matches the requested state; anything not VISIBLE
        // counts as hidden.
        if ((playerLayout.visibility == View.VISIBLE) == state) return
        if (state) playerLayout.visibility = View.VISIBLE
        else playerLayout.visibility = View.GONE
    }

    private fun minimize(scaleFactor: Double, progressFrom: Double) {
        val root = findViewById<RelativeLayout>(R.id.relativeLayout)

        // The pivot sits at the root's right edge and vertical middle, so scaling pulls the player
        // toward the right-hand side.
        playerLayout.pivotX = root.measuredWidth.toFloat()
        playerLayout.pivotY = root.measuredHeight.toFloat() /2

        // Rising progress shrinks the player once and falling progress restores it once, with
        // lockAnimate blocking repeats until progress reaches exactly 0.0 or 1.0. Example with
        // scaleFactor 0.4: 0.0 to 0.2 sets scale 0.6 and locks; 0.5 does nothing; 1.0 unlocks;
        // then 0.8 is below 1.0, so scale returns to 1 and locks again.
        if (lastValue < progressFrom && !lockAnimate) {
            playerLayout.scaleX = (1 - scaleFactor).toFloat()
            playerLayout.scaleY = (1 - scaleFactor).toFloat()
            lockAnimate = true
        }
        if (lastValue > progressFrom && !lockAnimate) {
            playerLayout.scaleX = 1f
            playerLayout.scaleY = 1f
            lockAnimate = true
        }
        if (progressFrom == 0.0 || progressFrom == 1.0) {
            lockAnimate = false
        }

        lastValue = progressFrom
    }

    /** method channel **/
    private fun sendData() {
        // The video size is 0 by 0 until a frame format is known, so 2.0 is reported instead of
        // dividing by zero; a 1920 by 1080 stream gives about 1.778.
        val aspectRatio: Double
        val width = exoPlayer.videoSize.width
        val height = exoPlayer.videoSize.height
        if (width == 0 || height == 0) aspectRatio = 2.0
        else aspectRatio = width.toDouble() / height.toDouble()
        methodChannel.invokeMethod(
            "data",
            hashMapOf(
                "position" to exoPlayer.currentPosition,
                "aspectRatio" to aspectRatio,
                "isCompleted" to isCompleted,
                "isPlaying" to exoPlayer.isPlaying,
                "isBuffering" to isBuffering
            )
        )
        // The loop continues only while playing, so it ends by itself after a pause or end of
        // stream; a pending post is replaced, so that callbacks while playing start no second loop.
        handler.removeCallbacks(runSendData)
        if (exoPlayer.isPlaying) handler.postDelayed(runSendData, 1000)
    }

    private fun onErrorSend(error: PlaybackException) {
        methodChannel.invokeMethod(
            "error",
            hashMapOf(
                "message" to error.message
            )
        )
    }

    /** exoPlayer controller **/
    private fun initializePlayer() {
        // Extension renderers are enabled so that extension decoders present in the app can be
        // used.
        val renderersFactory = DefaultRenderersFactory(this)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

        // Built with the application context; the listener is attached before any media is set so
        // no state change is missed.
        exoPlayer = ExoPlayer.Builder(applicationContext).setRenderersFactory(renderersFactory).build()
        exoPlayer.addListener(mediaListener)
        playerView.player = exoPlayer
        exoPlayerIsReady = true
    }

    private fun dispose() {
        releasePlayer()
        visible(false)
    }

    /**
     * The listener is removed before release so teardown does not trigger sendData on a released
     * player; the view is unlinked and any pending status post is cancelled last.
     */
    private fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.removeMediaItem(0)
        exoPlayer.removeListener(mediaListener)
        exoPlayer.release()
        playerView.player = null
        needRecreate = true
        exoPlayerIsReady = false
        handler.removeCallbacks(runSendData)
    }

    /** system callbacks **/
    override fun onStart() {
        // Runs before super.onStart, so a recreate requested by releasePlayer takes effect before
        // the rest of the start sequence.
        runRecreate()
        super.onStart()
    }

    override fun onResume() {
        // A player is built on resume unless init has already built one, pairing with the release
        // in onStop.
        if (!exoPlayerIsReady) initializePlayer()
        super.onResume()
    }

    override fun onStop() {
        // Releasing here also sets needRecreate, so returning from the background recreates the
        // activity in onStart.
        releasePlayer()
        super.onStop()
    }

    /** other **/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.player_activity)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT

        // Engine, channel and fragment are prepared before the player views are looked up.
        initFlutterEngine()
        attachFlutterFragment()

        playerView = findViewById<PlayerView>(R.id.playerView)!!
        playerLayout = findViewById<LinearLayout>(R.id.playerLayout)!!
        playerAspectRatioLayout = findViewById<AspectRatioFrameLayout>(R.id.playerAspectRatioLayout)!!

        // Bound to the main looper so the delayed sendData runs on the thread that owns the player
        // and the channel.
        handler = Handler(Looper.getMainLooper())
        // The player stays hidden until play or a playing change shows it.
        visible(false)
    }

    // Delegate onNewIntent() to FlutterFragment so Flutter plugins can receive new intents.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        flutterFragment!!.onNewIntent(intent)
    }

    // Delegate onBackPressed() to FlutterFragment for Flutter handling.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        flutterFragment!!.onBackPressed()
    }

    // Delegate permission results to FlutterFragment so Flutter plugins can receive them.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        flutterFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Delegate activity results to FlutterFragment.
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        flutterFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the fragment receives this; the activity's own handling is not invoked.
     */
    override fun onUserLeaveHint() {
        flutterFragment!!.onUserLeaveHint()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment!!.onTrimMemory(level)
    }

    override fun onPostResume() {
        super.onPostResume()
        flutterFragment!!.onPostResume()
    }
}

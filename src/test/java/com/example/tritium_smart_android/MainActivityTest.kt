/*
 * Robolectric tests drive MainActivity through the stub Flutter classes: the activity is built
 * with a per-test controller, and its engine is found in the process-wide cache. Dart's side is
 * played by calling the handler bound on "com.playerActivity" through the messenger's call, which
 * returns the reply as a pair. What the activity sends back is read from the messenger's received
 * list, filtered by channel and method. Playback uses HLS files from the test classpath, and
 * waitFor lets the player's own thread make progress between looper steps.
 */
package com.example.tritium_smart_android

import android.content.Intent
import android.graphics.Insets
import android.graphics.Region
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.os.Looper
import android.view.Surface
import android.view.View
import android.view.WindowInsets
import android.view.animation.LinearInterpolator
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Outline
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own controller
     * and activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Re-read on every access, so after a recreate it yields whatever is cached under
     * "FlutterEngineCache"; the !! fails the test if nothing was cached there.
     */
    private val engine get() = FlutterEngineCache.getInstance().get("FlutterEngineCache")!!
    private val dart get() = engine.dartExecutor.binaryMessenger
    private val activity get() = controller.get()
    /**
     * Null after stop or dispose, which is why tests use !! or ?. depending on whether a player
     * must exist.
     */
    private val player get() = activity.findViewById<PlayerView>(R.id.playerView).player
    private val playerLayout get() = activity.findViewById<LinearLayout>(R.id.playerLayout)

    /** Launches the activity, with media3's cached codec list cleared so that a decoder a test adds is seen. */
    private fun start() {
        MediaCodecUtil.clearDecoderInfoCache()
        controller.setup()
        // Dropping what setup sent means sent() and the fragment-channel check see only messages
        // caused by the test's own steps.
        dart.received.clear()
    }

    private fun startPlaying() {
        start()
        call("init", "url" to url("stream.m3u8"))
        call("play")
        waitFor { player!!.isPlaying }
    }

    /**
     * Arguments always travel as a map, empty when none are given, so a handler reading a key gets
     * null; the reply is null if the handler never replied.
     */
    private fun call(method: String, vararg arguments: Pair<String, Any>) =
        dart.call("com.playerActivity", method, mapOf(*arguments))

    /**
     * Casts each matching message's arguments to a map, so a non-map payload on that method throws
     * ClassCastException.
     */
    private fun sent(method: String) =
        dart.received.filter { it.first == "com.playerActivity" && it.second.method == method }.map { it.second.arguments as Map<*, *> }

    /**
     * Resolves a file under /hls/ on the test classpath to a URL string; !! fails the test when
     * the file is absent.
     */
    private fun url(name: String) = javaClass.getResource("/hls/$name")!!.toString()

    /** Runs the main looper in 10 ms steps, with the player's own thread working between them, until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // At most 2000 steps of 10 ms looper time, about 20 s simulated plus up to 4 s of real
        // sleep, before failing.
        repeat(2000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Idling the looper does not advance the player's own thread, so a short real sleep
            // gives it time to work.
            Thread.sleep(2)
        }
        fail("timed out")
    }

    @Test
    fun startsWithFlutterAboveAHiddenPlayer() {
        start()
        assertEquals("main", engine.dartExecutor.entrypoint!!.dartEntrypointFunctionName)
        assertEquals("notImplemented" to null, call("unknown"))
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.flutterFragment) as FlutterFragment)
        assertEquals(View.GONE, playerLayout.visibility)
        assertNotNull(player)
        println("MainActivity started: channel com.playerActivity bound, FlutterFragment attached, player built")
    }

    @Test
    fun missingArgumentNeverRepliesSuccess() {
        start()
        // Each method is called with an empty map; an error reply counts whether the handler
        // replied error or threw, since the messenger turns a RuntimeException into "error". A
        // null reply fails through !!.
        for (method in listOf("init", "seekTo", "aspectRatio", "minimize")) assertEquals("error", call(method)!!.first)
    }

    @Test
    fun activityCallsReachDartThroughTheFragment() {
        start()
        // Each step below triggers one activity callback, and the expected list requires them to
        // reach the fragment channel in this order.
        controller.newIntent(Intent("open"))
        activity.onRequestPermissionsResult(1, arrayOf("camera"), intArrayOf(0))
        shadowOf(activity).callOnActivityResult(2, 3, null)
        controller.userLeaving()
        activity.onTrimMemory(20)
        controller.postResume()
        activity.onBackPressed()
        val calls = dart.received.filter { it.first == FlutterFragment.CHANNEL }.map { it.second }
        assertEquals(listOf("onNewIntent", "onRequestPermissionsResult", "onActivityResult", "onUserLeaveHint", "onTrimMemory",
            "onPostResume", "onBackPressed"), calls.map { it.method })
        // Index 2 is onActivityResult; forward packs its arguments as a list: request code 2,
        // result code 3, null data.
        assertEquals(listOf(2, 3, null), calls[2].arguments)
    }

    @Test
    fun recreatedActivityReusesEngineChannelAndFragment() {
        start()
        val firstEngine = engine
        // Recreate destroys and re-creates the activity; one fragment afterwards means the
        // restored fragment was reused rather than a second added.
        controller.recreate()
        assertSame(firstEngine, engine)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        call("play")
        // The layout turning visible shows the new activity rebound the channel.
        assertEquals(View.VISIBLE, playerLayout.visibility)
    }

    @Test
    fun initPlayPauseAndSeekReportToDart() {
        start()
        assertEquals("success" to null, call("init", "url" to url("stream.m3u8")))
        waitFor { player!!.playbackState == Player.STATE_READY }
        assertEquals(false, sent("data").last()["isBuffering"])
        call("play")
        assertEquals(View.VISIBLE, playerLayout.visibility)
        waitFor { sent("data").last()["isPlaying"] == true }
        val first = sent("data").size
        waitFor { sent("data").size > first }
        assertTrue(sent("data").last()["position"] as Long > 0)
        // With no decoder registered, the reported aspectRatio stays 2.0;
        // dataReportsTheVideoShapeOnceKnown shows it changing once a decoder exists.
        assertEquals(2.0, sent("data").last()["aspectRatio"])
        call("pause")
        assertEquals(false, sent("data").last()["isPlaying"])
        // One second lets any pending update drain; the next three seconds must add no data
        // messages, so periodic updates stop while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val paused = sent("data").size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(paused, sent("data").size)
        call("seekTo", "positionMs" to 1500)
        // Checked at once, with no looper run, so the seek must be applied synchronously.
        assertEquals(1500, player!!.currentPosition)
    }

    @Test
    fun initWhilePlayingReplacesTheStream() {
        startPlaying()
        call("init", "url" to url("replacement.m3u8"))
        // One item means the old stream was replaced, not queued behind.
        assertEquals(1, player!!.mediaItemCount)
        assertEquals(url("replacement.m3u8"), player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        waitFor { player!!.playbackState == Player.STATE_READY }
    }

    @Test
    fun playingToTheEndReportsCompletion() {
        startPlaying()
        waitFor { sent("data").last()["isCompleted"] == true }
        assertEquals(false, sent("data").last()["isPlaying"])
    }

    @Test
    fun unreadableUrlSendsErrorToDart() {
        start()
        // Swapping "stream" for "missing" points at a file that does not exist, so loading fails
        // and the player's error message must be forwarded as is.
        call("init", "url" to url("stream.m3u8").replace("stream", "missing"))
        waitFor { sent("error").isNotEmpty() }
        assertEquals(player!!.playerError!!.message, sent("error").single()["message"])
    }

    @Test
    fun aspectRatioShapesThePlayerFrame() {
        start()
        call("aspectRatio", "ratio" to 2.0)
        val frame = activity.findViewById<AspectRatioFrameLayout>(R.id.playerAspectRatioLayout)
        // With ratio 2.0 as width over height, a frame exactly 400 wide gets 400 / 2 = 200 tall.
        val exactly400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY)
        frame.measure(exactly400, exactly400)
        assertEquals(200, frame.measuredHeight)
    }

    @Test
    fun minimizeScalesOncePerSweep() {
        start()
        val root = activity.findViewById<View>(R.id.relativeLayout)
        // Pairs of (value, expected scale) with scaleFactor 0.4: the scale drops to 0.6 (1 − 0.4)
        // on the first rising value and holds to 1.0, returns to 1 once value falls, stays 1 on
        // the rise to 0.9, and drops again only after value has been back to 0.0.
        val steps = listOf(0.2 to 0.6f, 0.5 to 0.6f, 1.0 to 0.6f, 0.8 to 1f, 0.9 to 1f, 0.0 to 1f, 0.3 to 0.6f)
        for ((value, scale) in steps) {
            call("minimize", "scaleFactor" to 0.4, "value" to value)
            assertEquals(scale, playerLayout.scaleX, 0.001f)
            assertEquals(scale, playerLayout.scaleY, 0.001f)
        }
        // The pivot sits at the root's right edge and vertical middle.
        assertEquals(root.measuredWidth.toFloat(), playerLayout.pivotX)
        assertEquals(root.measuredHeight / 2f, playerLayout.pivotY)
    }

    @Test
    fun disposeReleasesAndTheNextStartRecreates() {
        startPlaying()
        call("dispose")
        assertEquals(View.GONE, playerLayout.visibility)
        assertNull(player)
        call("init", "url" to url("stream.m3u8"))
        waitFor { player?.playbackState == Player.STATE_READY }
        call("dispose")
        val disposed = activity
        // After dispose, restarting must yield a new activity, with the old one destroyed once
        // posted work runs.
        controller.pause().stop().start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(disposed.isDestroyed)
        assertNotSame(disposed, activity)
    }

    @Test
    fun stopReleasesAndResumeBuildsAFreshPlayer() {
        start()
        val first = player
        // Stopping releases the player, and restarting must build a different instance.
        controller.pause().stop()
        assertNull(player)
        controller.start().resume()
        assertNotNull(player)
        assertTrue(first !== player)
    }

    @Test
    fun initBeforeResumeKeepsItsPlayer() {
        // Created and started but not resumed; resuming and a pause/resume cycle must keep the
        // player init built, with its single media item.
        controller.create().start()
        call("init", "url" to url("stream.m3u8"))
        val loaded = player
        controller.resume()
        controller.pause().resume()
        assertSame(loaded, player)
        assertEquals(1, player!!.mediaItemCount)
    }

    @Test
    fun seeksWhilePlayingKeepOneUpdateASecond() {
        startPlaying()
        // Five seeks, each waiting until playing again; one second later exactly one more data
        // message must arrive, so seeks do not stack periodic updaters.
        repeat(5) { call("seekTo", "positionMs" to 0); waitFor { player!!.isPlaying } }
        val before = sent("data").size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(before + 1, sent("data").size)
    }

    @Test
    fun dataReportsTheVideoShapeOnceKnown() {
        // Registers a 64×36 H.264 decoder in Robolectric's shadows that copies input to output;
        // start comes after, since it clears media3's decoder cache.
        val format = MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 64, 36)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("h264").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder("h264", ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
        start()
        call("init", "url" to url("stream.m3u8"))
        // A surface is set so the video renderer has an output.
        player!!.setVideoSurface(Surface(SurfaceTexture(false)))
        call("play")
        waitFor { sent("data").last()["aspectRatio"] != 2.0 }
        // 64 / 36 ≈ 1.778.
        assertEquals(64 / 36.0, sent("data").last()["aspectRatio"])
    }

    @Test
    fun traceOutlineReturnsWhatItBuilds() {
        // Each Outline overload is checked by what it returns: builders that build the insets they
        // were given or empty ones, an animation carrying its type, interpolator and duration, and
        // a region lookup returning the same Region; m_4 only has to not throw.
        val insets = WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build()
        assertEquals(insets, Outline.m(insets).build())
        assertEquals(WindowInsets.Builder().build(), Outline.m_3().build())
        val interpolator = LinearInterpolator()
        val animation = Outline.m(WindowInsets.Type.ime(), interpolator, 300)
        assertEquals(WindowInsets.Type.ime(), animation.typeMask)
        assertSame(interpolator, animation.interpolator)
        assertEquals(300, animation.durationMillis)
        val region = Region(0, 0, 10, 10)
        assertSame(region, Outline.m(mapOf(region to View(RuntimeEnvironment.getApplication()))).getRegionAt(0))
        assertNotNull(Outline.m().build())
        assertNotNull(Outline.m_2().build())
        Outline.m_4()
    }
}

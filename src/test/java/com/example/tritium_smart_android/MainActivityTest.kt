package com.example.tritium_smart_android

import android.view.View
import android.widget.LinearLayout
import androidx.media3.ui.PlayerView
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun dart(): BinaryMessenger =
        FlutterEngineCache.getInstance().get("FlutterEngineCache")!!.dartExecutor.binaryMessenger

    @Test
    fun startsWithFlutterAboveAHiddenPlayer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val engine = FlutterEngineCache.getInstance().get("FlutterEngineCache")!!
        assertEquals("main", engine.dartExecutor.entrypoint!!.dartEntrypointFunctionName)
        assertEquals("notImplemented" to null, dart().call("com.playerActivity", "unknown"))
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.flutterFragment) as FlutterFragment)
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.playerLayout).visibility)
        assertNotNull(activity.findViewById<PlayerView>(R.id.playerView).player)
        println("MainActivity started: channel com.playerActivity bound, FlutterFragment attached, player built")
    }
}

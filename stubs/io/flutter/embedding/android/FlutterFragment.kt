/*
 * Stand-in for Flutter's embedding, which no reachable registry serves: a fragment bound to a
 * cached engine. It draws nothing; the activity's calls that it is handed go on to the engine's
 * Dart side, on the channel CHANNEL, as calls named after them with their arguments in a list.
 */
package io.flutter.embedding.android

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall

enum class TransparencyMode { opaque, transparent }

/** Its settings live in its arguments, so the fragment manager can re-create it. */
class FlutterFragment : Fragment() {

    private fun forward(method: String, vararg arguments: Any?) {
        val settings = requireArguments()
        if (!settings.getBoolean(ARG_ATTACH_ENGINE)) return
        FlutterEngineCache.getInstance().get(settings.getString(ARG_ENGINE_ID)!!)!!
            .dartExecutor.binaryMessenger.send(CHANNEL, MethodCall(method, arguments.toList()))
    }

    fun onNewIntent(intent: Intent) = forward("onNewIntent", intent)

    fun onBackPressed() = forward("onBackPressed")

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        forward("onRequestPermissionsResult", requestCode, permissions, grantResults)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        forward("onActivityResult", requestCode, resultCode, data)

    fun onUserLeaveHint() = forward("onUserLeaveHint")

    fun onTrimMemory(level: Int) = forward("onTrimMemory", level)

    fun onPostResume() = forward("onPostResume")

    class CachedEngineFragmentBuilder(private val engineId: String) {
        private var transparencyMode = TransparencyMode.opaque
        private var attachEngine = true

        fun transparencyMode(mode: TransparencyMode) = apply { transparencyMode = mode }

        fun shouldAttachEngineToActivity(attach: Boolean) = apply { attachEngine = attach }

        fun build() = FlutterFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ENGINE_ID, engineId)
                putString(ARG_TRANSPARENCY_MODE, transparencyMode.name)
                putBoolean(ARG_ATTACH_ENGINE, attachEngine)
            }
        }
    }

    companion object {
        const val CHANNEL = "flutter/fragment"
        private const val ARG_ENGINE_ID = "cached_engine_id"
        private const val ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode"
        private const val ARG_ATTACH_ENGINE = "should_attach_engine_to_activity"

        @JvmStatic
        fun withCachedEngine(engineId: String) = CachedEngineFragmentBuilder(engineId)
    }
}

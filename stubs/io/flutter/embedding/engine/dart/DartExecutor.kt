/*
 * Stand-in for Flutter's embedding, which no reachable registry serves: it keeps the entrypoint
 * that it is told to run, and holds the messenger through which the Dart side talks to the app.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()

    /** The entrypoint that runs, null until executeDartEntrypoint. */
    var entrypoint: DartEntrypoint? = null
        private set

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        entrypoint = dartEntrypoint
    }

    class DartEntrypoint(val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint("main")
        }
    }
}

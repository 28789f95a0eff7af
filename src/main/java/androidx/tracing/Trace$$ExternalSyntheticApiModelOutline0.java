/*
 * Static factory methods that each call one Android platform constructor and return the new object
 * as is, so callers reach these framework types only through this class; the methods share no
 * state and may run in any order.
 */
package androidx.tracing;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackMetrics;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static /* synthetic */ PlaybackMetrics.Builder m_2() {
        return new PlaybackMetrics.Builder();
    }

    /**
     * Starts the builder from an existing WindowInsets, so its insets begin filled in instead of
     * empty.
     */
    public static /* synthetic */ WindowInsets.Builder m(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static /* synthetic */ WindowInsets.Builder m_3() {
        return new WindowInsets.Builder();
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Arguments pass straight through: type mask, interpolator, then duration in milliseconds.
     */
    public static /* synthetic */ WindowInsetsAnimation m(int i, Interpolator interpolator, long j) {
        return new WindowInsetsAnimation(i, interpolator, j);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m_4() {}
}

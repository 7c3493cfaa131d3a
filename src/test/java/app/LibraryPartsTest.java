/*
 * Robolectric tests for helper classes: CrashlyticsLogger's level check, DeferredNativeBridge
 * before and after its native handler arrives, the hand-off in SignInResultRunnable, and
 * ColorUtils' alpha arithmetic, compositing, lightness test and theme lookups. Inputs are built in
 * the test itself and checked through return values, fields or recorded calls.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.gms.signin.internal.zak;
import com.solrelio.binoculars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.crashlytics.CrashlyticsLogger;
import app.crashlytics.DeferredNativeBridge;
import app.crashlytics.NativeCrashHandler;
import app.crashlytics.NativeSessionFiles;
import app.signin.SignInClient;
import app.signin.SignInResultRunnable;
import app.theme.ColorUtils;
import deferred.DeferredValue;
import model.SessionData;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void loggerLogsAtMinLevelOrWhereTheLogPropertyAllows() {
        CrashlyticsLogger logger = new CrashlyticsLogger("Bridge");
        // With the tag loggable only at ASSERT, minLevel alone decides: DEBUG fails and INFO
        // passes at the logger's starting level.
        ShadowLog.setLoggable("Bridge", Log.ASSERT);
        assertFalse(logger.isLoggable(Log.DEBUG));
        assertTrue(logger.isLoggable(Log.INFO));
        logger.minLevel = Log.VERBOSE;
        assertTrue(logger.isLoggable(Log.DEBUG));
        logger.minLevel = Log.ERROR;
        ShadowLog.setLoggable("Bridge", Log.DEBUG);
        // minLevel ERROR rejects DEBUG, yet the tag's DEBUG loggability lets it through, so either
        // condition is enough.
        assertTrue(logger.isLoggable(Log.DEBUG));
    }

    @Test
    public void bridgeForwardsOnceNativeArrivesAndDefersOpenSession() {
        List<DeferredValue.Handler<NativeCrashHandler>> waiting = new ArrayList<>();
        // The method reference serves as the DeferredValue: whenAvailable only collects handlers,
        // so the bridge has no native handler until the loop below runs them.
        DeferredNativeBridge bridge = new DeferredNativeBridge(waiting::add);
        // Without a native handler the bridge answers with files whose minidump is null and with
        // false.
        assertNull(bridge.getSessionFiles("s1").getMinidumpFile());
        assertFalse(bridge.isNativeReady());
        assertFalse(bridge.hasCrashDataForSession("s1"));
        SessionData data = new SessionData() { };
        bridge.deferOpenSession("s1", "main", 7L, data);

        List<Object> opened = new ArrayList<>();
        NativeSessionFiles files = new DeferredNativeBridge.NoOpNativeFiles();
        NativeCrashHandler nativeHandler = new NativeCrashHandler() {
            public NativeSessionFiles getSessionFiles(String sessionId) { return files; }
            public boolean isNativeReady() { return true; }
            public boolean hasCrashDataForSession(String sessionId) { return sessionId.equals("s1"); }
            public void deferOpenSession(String sessionId, String sessionName, long timeMillis, SessionData logger) {
                opened.add(sessionId);
                opened.add(logger);
            }
        };
        for (DeferredValue.Handler<NativeCrashHandler> handler : waiting) {
            // Delivering the handler must replay the deferred deferOpenSession with the same
            // session id and the same data object.
            handler.handle(() -> nativeHandler);
        }
        assertEquals(List.of("s1", data), opened);
        assertTrue(bridge.isNativeReady());
        assertTrue(bridge.hasCrashDataForSession("s1"));
        assertFalse(bridge.hasCrashDataForSession("s2"));
        // assertSame: the bridge returns the native handler's files object as is.
        assertSame(files, bridge.getSessionFiles("s1"));
    }

    @Test
    public void signInRunnableHandsResultToClient() {
        SignInClient client = new SignInClient();
        zak result = new zak();
        new SignInResultRunnable(client, result).run();
        // The client ends up holding the very same result object.
        assertSame(result, client.lastResult);
    }

    @Test
    public void colorsScaleAlphaBlendCompositeInOrderAndTellLight() {
        assertEquals(128, Color.alpha(ColorUtils.withAlpha(0x80FF0000, 255)));
        // Alpha is scaled by the factor over 255: 128 × 255 / 255 = 128, and 128 × 128 / 255 ≈ 64.
        assertEquals(64, Color.alpha(ColorUtils.withAlpha(0x80FF0000, 128)));
        // Matches black at alpha 200 × 0.25 = 50 drawn over white: 255 × (255 − 50) / 255 = 205 =
        // 0xCD per channel.
        assertEquals(0xFFCDCDCD, ColorUtils.blendWithAlpha(Color.WHITE, 0xC8000000, 0.25f));
        // Blue at alpha 128 is drawn over red: red 255 × 127 / 255 = 0x7F, blue 255 × 128 / 255 =
        // 0x80, with an opaque result.
        assertEquals(0xFF7F0080, ColorUtils.compositeOver(Color.RED, 0x800000FF));
        assertTrue(ColorUtils.isLightColor(Color.WHITE));
        assertFalse(ColorUtils.isLightColor(Color.DKGRAY));
        assertFalse(ColorUtils.isLightColor(Color.TRANSPARENT));
    }

    @Test
    public void themeColorsResolveOrFallBack() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        int orange = themed.getColor(R.color.orange);
        View view = new View(themed);
        assertEquals(orange, ColorUtils.getThemeColorOr(themed, R.attr.colorPrimary, Color.BLUE));
        // colorSurface does not resolve in this theme, so the fallback is returned, while the
        // variant without a fallback throws below.
        assertEquals(Color.BLUE, ColorUtils.getViewThemeColorOr(view, R.attr.colorSurface, Color.BLUE));
        assertEquals(orange, ColorUtils.getNamedThemeColor(themed, R.attr.colorAccent, "AppTheme"));
        // A fraction of 1 yields the second color alone, so colorPrimaryDark resolves to
        // dark_orange.
        assertEquals(themed.getColor(R.color.dark_orange), ColorUtils.blendViewColors(view, R.attr.colorPrimary, R.attr.colorPrimaryDark, 1f));
        assertThrows(IllegalArgumentException.class, () -> ColorUtils.getViewThemeColor(view, R.attr.colorSurface));
    }
}

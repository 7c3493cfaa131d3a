/*
 * Wraps Android logging under one tag with a minimum level. A message is written when its level is
 * at or above minLevel, or when the platform has enabled the tag for that level. A shared default
 * logger is built in the static initializer, and the one-argument helpers pass no throwable.
 */
package app.crashlytics;

import android.util.Log;

/**
 * A logger for Crashlytics.
 * This is used for tracking Crashlytics logging.
 */
public class CrashlyticsLogger {
    public final String tag;
    /**
     * Starts at Log.INFO, so info, warning and error messages pass by default.
     */
    public int minLevel;
    public final static CrashlyticsLogger defaultLogger;

    static {
        defaultLogger = new CrashlyticsLogger("FirebaseCrashlytics");
    }

    public CrashlyticsLogger (String tag) {
        this.tag = tag;
        this.minLevel = Log.INFO;
    }

    public static CrashlyticsLogger getDefault() {
        return defaultLogger;
    }

    public final boolean isLoggable(int level) {
        // With minLevel INFO (4), a DEBUG (3) message fails 4 <= 3 and is written only if
        // Log.isLoggable enables the tag at DEBUG.
        return this.minLevel <= level || Log.isLoggable(this.tag, level);
    }

    public void logDebug(String message, Throwable throwable) {
        if (this.isLoggable(Log.DEBUG)) {
            Log.d(this.tag, message, throwable);
        }

    }
    public void logError(String message, Throwable throwable) {
        if (this.isLoggable(Log.ERROR)) {
            Log.e(this.tag, message, throwable);
        }

    }
    public void logInfo(String message, Throwable throwable) {
        if (this.isLoggable(Log.INFO)) {
            Log.i(this.tag, message, throwable);
        }

    }
    public void logVerbose(String message, Throwable throwable) {
        if (this.isLoggable(Log.VERBOSE)) {
            Log.v(this.tag, message, throwable);
        }

    }
    public void logWarning(String message, Throwable throwable) {
        if (this.isLoggable(Log.WARN)) {
            Log.w(this.tag, message, throwable);
        }

    }

    /** Log debug. */
    public void debug(String message) {
        logDebug(message, null);
    }

    /** Log error. */
    public void error(String message) {
        logError(message, null);
    }

    /** Log information. */
    public void info(String message) {
        logInfo(message, null);
    }

    /** Log to verbose. */
    public void verbose(String message) {
        logVerbose(message, null);
    }

    /** Log warning. */
    public void warning(String message) {
        logWarning(message, null);
    }

}

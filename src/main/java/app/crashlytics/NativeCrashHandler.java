package app.crashlytics;

import model.SessionData;

/**
 * The native crash component, as DeferredNativeBridge forwards to it.
 */
public interface NativeCrashHandler {
    NativeSessionFiles getSessionFiles(String sessionId);

    boolean isNativeReady();

    boolean hasCrashDataForSession(String sessionId);

    /**
     * DeferredNativeBridge holds this call until the native component arrives, then passes it on
     * unchanged.
     */
    void deferOpenSession(String sessionId, String sessionName, long timeMillis, SessionData sessionData);
}

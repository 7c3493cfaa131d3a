/*
 * Fronts a native crash handler that may become available only after construction. The constructor
 * registers a callback that stores the handler in an atomic reference once the deferred value
 * supplies it. Until then, queries fall back to no-op session files or false. deferOpenSession is
 * queued through whenAvailable, so the session opens on the real handler whenever the provider
 * delivers it.
 */
package app.crashlytics;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import deferred.DeferredValue;
import deferred.ValueProvider;
import model.SessionData;

/**
 * Forwards calls to the native crash component once it becomes available.
 *
 */
public final class DeferredNativeBridge implements NativeCrashHandler {
    /**
     * One shared instance whose file getters all return null, returned while no handler is set.
     */
    public final static NativeSessionFiles sNoOpNativeSessionFiles = new NoOpNativeFiles();
    public final AtomicReference<NativeCrashHandler> nativeComponent = new AtomicReference<>(null);
    public final DeferredValue<NativeCrashHandler> deferredProvider;

    public DeferredNativeBridge(DeferredValue<NativeCrashHandler> deferredProvider) {
        this.deferredProvider = deferredProvider;
        this.deferredProvider.whenAvailable(this::onNativeComponentAvailable);
    }

    private void onNativeComponentAvailable(ValueProvider<NativeCrashHandler> provider) {
        CrashlyticsLogger.getDefault().debug("Crashlytics native component now available.");
        this.nativeComponent.set(provider.get());
    }

    @Override
    public NativeSessionFiles getSessionFiles(String sessionId) {
        NativeCrashHandler handler = nativeComponent.get();
        // Reads the reference once into a local, so the null check and the call use the same
        // handler.
        return handler == null ? sNoOpNativeSessionFiles : handler.getSessionFiles(sessionId);
    }

    @Override
    public boolean isNativeReady() {
        NativeCrashHandler handler = nativeComponent.get();
        return handler != null && handler.isNativeReady();
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        NativeCrashHandler handler = nativeComponent.get();
        return handler != null && handler.hasCrashDataForSession(sessionId);
    }

    @Override
    public void deferOpenSession(String sessionId, String sessionName, long timeMillis, SessionData sessionData) {
        CrashlyticsLogger.getDefault().verbose("Deferring native open session: " + sessionId);
        // Registered as a callback instead of calling nativeComponent, so a session opened before
        // the handler arrives is still forwarded.
        this.deferredProvider.whenAvailable(provider -> deferOpenSession(sessionId, sessionName, timeMillis, sessionData, provider));
    }

    public static void deferOpenSession(String sessionId, String sessionName, long timeMillis, SessionData sessionData, ValueProvider<NativeCrashHandler> provider) {
        NativeCrashHandler handler = provider.get();
        handler.deferOpenSession(sessionId, sessionName, timeMillis, sessionData);
    }


    /**
     * Every getter returns null, so callers must handle a missing file.
     */
    public static final class NoOpNativeFiles implements NativeSessionFiles {
        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getMinidumpFile() {
            return null;
        }
    }
}

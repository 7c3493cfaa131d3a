package app.crashlytics;

import java.io.File;

/**
 * The files the native crash component keeps for one session.
 */
public interface NativeSessionFiles {
    File getMetadataFile();

    File getBinaryImagesFile();

    File getSessionFile();

    File getAppFile();

    File getDeviceFile();

    /**
     * Before the native component arrives, the bridge hands out files whose minidump is null.
     */
    File getMinidumpFile();
}

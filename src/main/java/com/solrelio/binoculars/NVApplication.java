/*
 * Sets up process-wide services when the app process starts. It sends uncaught exceptions from any
 * thread to Firebase Crashlytics, configures the Universal Image Loader with memory and disk
 * caching and one fallback drawable, and asks the picture gallery to load its files. It then
 * registers itself for activity lifecycle callbacks so that a static flag tracks whether an
 * activity is resumed. The static instance is set first in onCreate, so the static accessors
 * return null before onCreate runs.
 */
package com.solrelio.binoculars;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.camera.PictureGallery;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static FirebaseCrashlytics crashHandler;
    /**
     * Activities broadcast this action inside the app to ask for an ad, and receivers match on
     * this exact value.
     */
    public static String showAdAction = "showAd";
    /**
     * Written by the splash screen: true after an interstitial is dismissed, false after one fails
     * to load or show.
     */
    public boolean adShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        crashHandler = FirebaseCrashlytics.getInstance();
        // The handler only records the throwable with Crashlytics; it does not pass it on to any
        // previously installed handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> handleUncaughtException(thread, exception));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_def)
                .showImageForEmptyUri(R.drawable.ic_def)
                .showImageOnFail(R.drawable.ic_def)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .diskCacheSize(50 * 1024 * 1024)
                .build();

        // The config must be applied before loadFiles and before any activity calls ImageLoader.displayImage to
        // load an image.
        ImageLoader.getInstance().init(config);
        PictureGallery.getInstance().loadFiles();
        registerActivityLifecycleCallbacks(this);
    }

    public static NVApplication instance;

    public static Context getAppContext() {
        return NVApplication.instance;
    }

    public static NVApplication getInstance() {
        return instance;
    }
    /**
     * Depends on crashHandler, which onCreate assigns before it installs this handler.
     */
    public static void handleUncaughtException(Thread thread, Throwable e) {
        crashHandler.recordException(e);
    }



    /**
     * One flag shared by all activities rather than a count, so it reflects only the latest resume
     * or pause event.
     */
    public static boolean resumed;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }


    public static boolean isResumed() {
        return resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

package com.solrelio.binoculars;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.camera.PictureGallery;

import l5.g_2;

import v6.c_2;
import v6.d_2;
import v6.e_2;

/**
 * Registered as its own activity lifecycle listener so the static resumed flag follows whichever
 * activity is in the foreground.
 */
public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static g_2 crashHandler;
    public static String showAdAction = "showAd";
    public boolean adShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getAppContext and getInstance return this object to code
        // that runs later in onCreate.
        instance = this;

        crashHandler = g_2.a();
        // Every uncaught exception on any thread goes to crashHandler, so crashHandler must be
        // assigned before this line.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> handleUncaughtException(thread, exception));

        c_2 options = new c_2.b_2()
                .u(true)
                .v(true)
                .B(R.drawable.ic_def)
                .z(R.drawable.ic_def)
                .A(R.drawable.ic_def)
                .x(true)
                .t();

        e_2 config = new e_2.b_2(this)
                .u(options)
                .v(50 * 1024 * 1024)
                .t();

        // The config must be applied before loadFiles and before any activity calls d_2.f().c to
        // load an image.
        d_2.f().g(config);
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
    public static void handleUncaughtException(Thread thread, Throwable e) {
        crashHandler.c(e);
    }



    public static boolean resumed;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // resumed is only true between a resume and the next pause of any activity.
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

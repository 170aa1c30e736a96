package com.torvalin.carsimulator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part under Robolectric, for the start and the tests: a camera with a flash, the
 * sounds' length for MediaPlayer, the app started from its launcher, and a finger.
 */
final class Phone {

    /** Every placeholder sound in res/raw lasts two seconds. */
    static final int SOUND_MILLIS = 2000;
    static final int FRAME_MILLIS = 16;
    static final List<MediaPlayer> players = new ArrayList<>();
    /** The app whose phone is set up. */
    private static Application phone;

    static ActivityController<MainActivity> start(String car) {
        ActivityController<MainActivity> controller = launcher(car).setup();
        settle();
        return controller;
    }

    /** The launcher's start of the app, not yet created. */
    static ActivityController<MainActivity> launcher(String car) {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        players.clear();
        if (app != phone) {
            phone = app;
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        }
        Intent launch = new Intent(app, MainActivity.class);
        if (car != null) {
            launch.putExtra("car", car);
        }
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    /** Lottie loads its files on another thread and hands them to the main looper. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Lets time pass frame by frame, as animations see it on a phone. */
    static void wait(int millis) {
        for (int passed = 0; passed < millis; passed += FRAME_MILLIS) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    /** The player last made for a sound. */
    static MediaPlayer sound(int raw) {
        for (int i = players.size() - 1; i >= 0; i--) {
            if (shadowOf(players.get(i)).getSourceResId() == raw) {
                return players.get(i);
            }
        }
        return null;
    }
}

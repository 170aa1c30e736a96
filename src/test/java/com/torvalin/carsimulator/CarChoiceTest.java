/*
 * Checks that the car named by the launching Intent's "car" extra sets the key and wheel pictures,
 * the dashboard animation file and each control's sound. It also checks that sharing opens a
 * chooser with translated text and the store link, and that opening the screen warns by toast
 * about low or silent music volume. Each launch goes through Phone, which clears its list of
 * created players first, so Phone.sound only finds players from the newest screen.
 */
package com.torvalin.carsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.LottieCompositionCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The car the user picks, sharing, and the volume check when the screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CarChoiceTest {

    private MainActivity activity;

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was made from, so this
     * checks which picture the ImageView got, not its pixels.
     */
    private void assertImage(int id, int drawable) {
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private void assertSounds(int... raws) {
        for (int raw : raws) {
            assertTrue(shadowOf(Phone.sound(raw)).isReallyPlaying());
        }
    }

    /** Starts car, then unlocks it, starts the engine, accelerates and sounds the horn. */
    private void drive(String car, int key, int wheel, String dashboard) {
        // The taps follow the gates that ControlsTest checks: key, then power, then accelerator,
        // then horn. By the time assertSounds runs, each sound the car picks has been started.
        activity = Phone.start(car).get();
        assertImage(R.id.IMAGE_VIEW_Key, key);
        assertImage(R.id.IMAGE_VIEW_SteeringWheel, wheel);
        // Lottie caches a composition loaded from assets under "asset_" plus the file name. Both
        // dashboards holding that same object shows which file was loaded.
        Object composition = LottieCompositionCache.getInstance().get("asset_" + dashboard);
        assertSame(composition, ((LottieAnimationView) activity.findViewById(R.id.animation_view_dashboard1)).getComposition());
        assertSame(composition, ((LottieAnimationView) activity.findViewById(R.id.animation_view_dashboard2)).getComposition());
        Phone.tap(activity.findViewById(R.id.IMAGE_VIEW_Key));
        Phone.tap(activity.findViewById(R.id.IMAGE_VIEW_Power));
        Phone.touch(activity.findViewById(R.id.IMAGE_VIEW_Accelerator2), MotionEvent.ACTION_DOWN, 10, 10);
        Phone.tap(activity.findViewById(R.id.IMAGE_VIEW_Horn));
    }

    @Test
    public void theChosenCarGivesItsSoundsKeyWheelAndDashboards() {
        // Without the extra, the car plays like "1" except for the engine start: null gives
        // car_start and "1" gives car_start2.
        drive(null, R.drawable.car_key, R.drawable.steeringwheel, "dashboard.json");
        assertSounds(R.raw.vroom, R.raw.car_start, R.raw.accelerate_2, R.raw.horn);
        drive("1", R.drawable.car_key, R.drawable.steeringwheel, "dashboard.json");
        assertSounds(R.raw.vroom, R.raw.car_start2, R.raw.accelerate_2, R.raw.horn);
        drive("2", R.drawable.car_key_2, R.drawable.steeringwheel2, "dashboard_blue.json");
        assertSounds(R.raw.vroom2, R.raw.car_start, R.raw.accelerate_1, R.raw.horn2);
        drive("3", R.drawable.car_key_3, R.drawable.steeringwheel3, "dashboard_white.json");
        assertSounds(R.raw.vroom3, R.raw.car_start2, R.raw.accelerate_3, R.raw.horn3);
        drive("4", R.drawable.car_key_4, R.drawable.steeringwheel4, "dashboard_green.json");
        assertSounds(R.raw.vroom, R.raw.car_start, R.raw.accelerate_4, R.raw.horn);
    }

    @Test
    @Config(qualifiers = "fr")
    public void shareOffersTheTextAndTheStoreAddressInThePhonesLanguage() {
        activity = Phone.start(null).get();
        Phone.tap(activity.findViewById(R.id.IMAGE_VIEW_Share));
        // The share starts a chooser, and its EXTRA_INTENT holds the ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With the "fr" qualifier the link ends in hl=fr. The referrer utm_source=home arrives
        // URL-encoded, with "=" written as %3D.
        assertEquals(activity.getString(R.string.share_app_2) + "\n\nhttps://play.google.com/store/apps/details"
                + "?id=com.torvalin.carsimulator&referrer=utm_source%3Dhome&hl=fr", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void openAtVolume(int volume) {
        // launcher only builds the controller, so the volume is set on the activity's AudioManager
        // before setup runs onCreate, onStart and onResume, where the check on opening reads it.
        ActivityController<MainActivity> launcher = Phone.launcher(null);
        launcher.get().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity = launcher.setup().get();
    }

    @Test
    public void openingTheScreenWarnsOfLowAndSilentVolume() {
        openAtVolume(7);
        assertEquals(activity.getString(R.string.volume_low), ShadowToast.getTextOfLatestToast());
        openAtVolume(0);
        assertEquals(activity.getString(R.string.volume_silent), ShadowToast.getTextOfLatestToast());
        // A toast from an earlier open stays the latest, so only an unchanged count proves that
        // volume 15 shows none.
        int toasts = ShadowToast.shownToastCount();
        openAtVolume(15);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}

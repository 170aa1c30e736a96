/*
 * Drives each control of the car screen with synthetic touches and checks the selected states,
 * toasts, guide animations, MediaPlayer states and animation frames that follow. Each test starts
 * from a fresh launch with no car extra, locked and with the engine off, so the gates are tested
 * from their closed side: the key before power, horn, indicators and hazard, and fuel and power
 * before the pedals. Time moves only through Phone.wait, which idles the main looper in 16 ms
 * steps while the Choreographer stays paused, so the frames after a wait repeat from run to run.
 */
package com.torvalin.carsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The car screen's controls, each driven by touches on its views from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Kept so the pausing test can drive the activity through pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Phone.start(null);
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * findViewById's generic return type lets this hand back a LottieAnimationView with no cast.
     */
    private LottieAnimationView lottie(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        Phone.tap(view(id));
    }

    /**
     * press and release send a lone DOWN or UP at (10, 10), so a pedal counts as held for as long
     * as the test leaves it between them.
     */
    private void press(int id) {
        Phone.touch(view(id), MotionEvent.ACTION_DOWN, 10, 10);
    }

    private void release(int id) {
        Phone.touch(view(id), MotionEvent.ACTION_UP, 10, 10);
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Null-tolerant because a sound that was never started has no player, which lets tests assert
     * both that a sound plays and that it does not.
     */
    private static boolean playing(int raw) {
        MediaPlayer sound = Phone.sound(raw);
        return sound != null && shadowOf(sound).isReallyPlaying();
    }

    /**
     * END is the state a player reaches after release(). Unlike playing, this needs a player to
     * exist for the sound.
     */
    private static boolean released(int raw) {
        return shadowOf(Phone.sound(raw)).getState() == ShadowMediaPlayer.State.END;
    }

    @Test
    public void keyUnlocksAndLocksAndLockingTurnsTheEngineOff() {
        tap(R.id.IMAGE_VIEW_Key);
        assertToast(R.string.car_unlocked);
        assertTrue(playing(R.raw.car_unlock));
        assertTrue(view(R.id.IMAGE_VIEW_Key).isSelected());
        assertEquals(View.GONE, view(R.id.animation_view_key_guide).getVisibility());
        // Kept now because a later lock sound could make Phone.sound return a newer player.
        MediaPlayer unlockSound = Phone.sound(R.raw.car_unlock);

        // The engine is started before locking so that the lock can be seen switching it off too:
        // power deselected and the engineon loop released.
        tap(R.id.IMAGE_VIEW_Power);
        tap(R.id.IMAGE_VIEW_Key);
        assertToast(R.string.car_locked);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unlockSound).getState());
        assertFalse(view(R.id.IMAGE_VIEW_Key).isSelected());
        assertFalse(view(R.id.IMAGE_VIEW_Power).isSelected());
        assertTrue(released(R.raw.engineon));
    }

    @Test
    public void powerNeedsTheKeyAndKeepsTheFuelLevelWhenTurnedOff() {
        // While locked, power only toasts and animates the key guide, and stays unselected.
        tap(R.id.IMAGE_VIEW_Power);
        assertToast(R.string.unlock_car_first);
        assertTrue(lottie(R.id.animation_view_key_guide).isAnimating());
        assertFalse(view(R.id.IMAGE_VIEW_Power).isSelected());

        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Power);
        assertTrue(playing(R.raw.car_start));
        MediaPlayer engine = Phone.sound(R.raw.engineon);
        assertTrue(engine.isPlaying());
        assertTrue(engine.isLooping());
        // The engine loop runs at volume 0.6.
        assertEquals(0.6f, shadowOf(engine).getLeftVolume(), 0f);
        LottieAnimationView gauge = lottie(R.id.animation_view_fuel);
        // A fresh tank shows frame 20 on the gauge. Five seconds with the engine running move it
        // past frame 30.
        assertEquals(20, gauge.getFrame());
        Phone.wait(5_000);
        int drained = gauge.getFrame();
        assertTrue(drained > 30);

        // Turning off stops the gauge. Turning on again continues from the drained frame instead
        // of going back to 20.
        tap(R.id.IMAGE_VIEW_Power);
        assertFalse(gauge.isAnimating());
        assertTrue(released(R.raw.engineon));
        tap(R.id.IMAGE_VIEW_Power);
        assertEquals(drained, gauge.getFrame());
    }

    @Test
    public void pedalsShowOnlyTheFirstRuleThatFails() {
        // With the car locked, the accelerator gives only the unlock toast and leaves the power
        // guide hidden, so later rules are not reported.
        press(R.id.IMAGE_VIEW_Accelerator2);
        assertToast(R.string.unlock_car_first);
        assertEquals(View.GONE, view(R.id.animation_view_power_guide).getVisibility());

        tap(R.id.IMAGE_VIEW_Key);
        // The toast count shows the brake adds exactly one toast, turn_car_on_first, and no brake
        // player is made while the engine is off.
        int toasts = shadowOf(activity.getApplication()).getShownToasts().size();
        press(R.id.IMAGE_VIEW_Brake);
        assertToast(R.string.turn_car_on_first);
        assertEquals(toasts + 1, shadowOf(activity.getApplication()).getShownToasts().size());
        assertTrue(lottie(R.id.animation_view_power_guide).isAnimating());
        assertNull(Phone.sound(R.raw.brake));
    }

    @Test
    public void acceleratorRaisesTheNeedlesAndReleaseRewindsThem() {
        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Power);
        LottieAnimationView dashboard = lottie(R.id.animation_view_dashboard1);
        LottieAnimationView gauge = lottie(R.id.animation_view_fuel);
        press(R.id.IMAGE_VIEW_Accelerator2);
        MediaPlayer accelerate = Phone.sound(R.raw.accelerate_2);
        assertTrue(accelerate.isPlaying());
        assertTrue(accelerate.isLooping());
        // Holding the accelerator drains fuel at gauge speed 0.2, twice the 0.1 it returns to on
        // release.
        assertEquals(0.2f, gauge.getSpeed(), 0f);
        // Phone.wait(1_700) runs 107 steps of 16 ms, about 1.71 s, which is enough for both
        // needles to pass frame 60.
        Phone.wait(1_700);
        assertTrue(dashboard.getFrame() > 60);
        assertTrue(lottie(R.id.animation_view_dashboard2).getFrame() > 60);

        // On release, the accelerate loop pauses at position 0 and the dashboard plays backwards
        // at speed -1. It settles at frame 14, the same rest frame the empty-tank test expects.
        release(R.id.IMAGE_VIEW_Accelerator2);
        assertFalse(accelerate.isPlaying());
        assertEquals(0, accelerate.getCurrentPosition());
        assertEquals(0.1f, gauge.getSpeed(), 0f);
        assertTrue(dashboard.getFrame() <= 60);
        assertEquals(-1f, dashboard.getSpeed(), 0f);
        Phone.wait(2_000);
        assertEquals(14, dashboard.getFrame());
    }

    @Test
    public void brakePlaysWhileHeld() {
        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Power);
        press(R.id.IMAGE_VIEW_Brake);
        assertTrue(playing(R.raw.brake));
        // While held, the brake view is pressed and its sound plays. Release stops the sound and
        // rewinds it to the start.
        assertTrue(view(R.id.IMAGE_VIEW_Brake).isPressed());
        release(R.id.IMAGE_VIEW_Brake);
        assertFalse(playing(R.raw.brake));
        assertEquals(0, Phone.sound(R.raw.brake).getCurrentPosition());
    }

    @Test
    public void anEmptyTankStopsTheCarUntilRefuelled() {
        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Power);
        LottieAnimationView gauge = lottie(R.id.animation_view_fuel);
        // Twenty-one seconds of running bring the gauge to its last frame. An empty tank turns the
        // engine off, shows the Refuel button and rewinds the dashboard to frame 14.
        Phone.wait(21_000);
        assertEquals((int) gauge.getMaxFrame(), gauge.getFrame());
        assertFalse(view(R.id.IMAGE_VIEW_Power).isSelected());
        assertTrue(released(R.raw.engineon));
        assertEquals(View.VISIBLE, view(R.id.BUTTON_Refuel).getVisibility());
        assertEquals(-1f, lottie(R.id.animation_view_dashboard1).getSpeed(), 0f);
        Phone.wait(3_000);
        assertEquals(14, lottie(R.id.animation_view_dashboard1).getFrame());

        // The car is still unlocked but the engine is off, and the pedal answers refuel rather
        // than turn_car_on_first, so the fuel rule is checked before the power rule.
        press(R.id.IMAGE_VIEW_Accelerator2);
        assertToast(R.string.refuel);
        assertTrue(lottie(R.id.animation_view_fuel_guide).isAnimating());

        // Refuelling hides the button and the fuel guide and resets the gauge to frame 20. The
        // engine stays off, so the next press reaches the power rule.
        view(R.id.BUTTON_Refuel).performClick();
        assertEquals(View.GONE, view(R.id.BUTTON_Refuel).getVisibility());
        assertEquals(View.GONE, view(R.id.animation_view_fuel_guide).getVisibility());
        assertEquals(20, gauge.getFrame());
        press(R.id.IMAGE_VIEW_Accelerator2);
        assertToast(R.string.turn_car_on_first);
    }

    @Test
    public void steeringWheelTurnsWithTheFingerAndSpringsBack() {
        View wheel = view(R.id.IMAGE_VIEW_SteeringWheel);
        float middle = wheel.getWidth() / 2f;
        // The finger goes down right of the wheel's centre and moves below it, a quarter turn
        // clockwise. The wheel and the horn on it both end near 90 degrees.
        Phone.touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth(), middle);
        Phone.touch(wheel, MotionEvent.ACTION_MOVE, middle, wheel.getHeight());
        assertEquals(90f, wheel.getRotation(), 0.5f);
        assertEquals(90f, view(R.id.IMAGE_VIEW_Horn).getRotation(), 0.5f);

        // Letting go springs both back to 0 within 500 ms.
        Phone.touch(wheel, MotionEvent.ACTION_UP, middle, wheel.getHeight());
        Phone.wait(500);
        assertEquals(0f, wheel.getRotation(), 0f);
        assertEquals(0f, view(R.id.IMAGE_VIEW_Horn).getRotation(), 0f);
    }

    /**
     * One gesture: DOWN, a MOVE halfway and UP 20 ms apart, all with the same down time. Going
     * from y 70 to 10 flings up. The 400 ms wait lets the rod's turn finish.
     */
    private void fling(float fromY, float toY) {
        View rod = view(R.id.IMAGE_VIEW_IndicatorRod);
        long down = SystemClock.uptimeMillis();
        rod.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        rod.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 5, (fromY + toY) / 2, 0));
        rod.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 5, toY, 0));
        Phone.wait(400);
    }

    @Test
    public void indicatorRodMovesOneStepAFling() {
        View rod = view(R.id.IMAGE_VIEW_IndicatorRod);
        View left = view(R.id.IMAGE_VIEW_IndicatorLeft);
        View right = view(R.id.IMAGE_VIEW_IndicatorRight);
        // A fling while locked only toasts and leaves the rod centred.
        fling(70, 10);
        assertToast(R.string.unlock_car_first);
        assertEquals(0f, rod.getRotation(), 0f);

        tap(R.id.IMAGE_VIEW_Key);
        fling(70, 10);
        // An up fling turns the rod to -10 and starts a looping indicator sound. Only the left
        // light blinks: after 500 ms its visibility has changed but it is never GONE.
        assertEquals(-10f, rod.getRotation(), 0f);
        assertTrue(playing(R.raw.indicator));
        assertTrue(Phone.sound(R.raw.indicator).isLooping());
        assertEquals(View.GONE, right.getVisibility());
        int shown = left.getVisibility();
        Phone.wait(500);
        assertTrue(left.getVisibility() != shown && left.getVisibility() != View.GONE);

        // A second up fling leaves the rod at -10, so each fling moves it one step and it stops at
        // the end. A down fling brings it back to centre, hides the light and releases the sound.
        fling(70, 10);
        assertEquals(-10f, rod.getRotation(), 0f);
        fling(10, 70);
        assertEquals(0f, rod.getRotation(), 0f);
        assertEquals(View.GONE, left.getVisibility());
        assertTrue(released(R.raw.indicator));

        // From centre, a down fling turns the rod to +10 for the right light, and an up fling
        // centres it again.
        fling(10, 70);
        assertEquals(10f, rod.getRotation(), 0f);
        assertTrue(right.getVisibility() != View.GONE);
        fling(70, 10);
        assertEquals(0f, rod.getRotation(), 0f);
        assertEquals(View.GONE, right.getVisibility());
    }

    private void assertIndicatorLights(int visibility) {
        assertEquals(visibility, view(R.id.IMAGE_VIEW_IndicatorLeft).getVisibility());
        assertEquals(visibility, view(R.id.IMAGE_VIEW_IndicatorRight).getVisibility());
    }

    @Test
    public void hazardBlinksBothLightsUntilTappedAgain() {
        // Hazard is gated by the key like the indicators.
        tap(R.id.IMAGE_VIEW_Parking);
        assertToast(R.string.unlock_car_first);
        assertFalse(view(R.id.IMAGE_VIEW_Parking).isSelected());

        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Parking);
        assertTrue(view(R.id.IMAGE_VIEW_Parking).isSelected());
        assertTrue(playing(R.raw.indicator));
        // Both lights go invisible after 400 ms and visible 500 ms later, so they blink together.
        Phone.wait(400);
        assertIndicatorLights(View.INVISIBLE);
        Phone.wait(500);
        assertIndicatorLights(View.VISIBLE);

        // Turning hazard off releases the indicator sound, and within 500 ms both lights are GONE.
        tap(R.id.IMAGE_VIEW_Parking);
        assertFalse(view(R.id.IMAGE_VIEW_Parking).isSelected());
        assertTrue(released(R.raw.indicator));
        Phone.wait(500);
        assertIndicatorLights(View.GONE);
    }

    @Test
    public void headlightTogglesTheTorch() {
        // Camera "0" with a flash is the one Phone adds on the first launch, so the torch can be
        // switched on it.
        CameraManager camera = activity.getSystemService(CameraManager.class);
        tap(R.id.IMAGE_VIEW_Light);
        assertTrue(view(R.id.IMAGE_VIEW_Light).isSelected());
        assertTrue(shadowOf(camera).getTorchMode("0"));
        tap(R.id.IMAGE_VIEW_Light);
        assertFalse(view(R.id.IMAGE_VIEW_Light).isSelected());
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void sirenTogglesAndHornNeedsTheKey() {
        // The siren needs no key: it toggles while the car is locked and releases its player when
        // turned off.
        tap(R.id.IMAGE_VIEW_Police);
        assertTrue(view(R.id.IMAGE_VIEW_Police).isSelected());
        assertTrue(playing(R.raw.police_sirenshort));
        tap(R.id.IMAGE_VIEW_Police);
        assertFalse(view(R.id.IMAGE_VIEW_Police).isSelected());
        assertTrue(released(R.raw.police_sirenshort));

        tap(R.id.IMAGE_VIEW_Horn);
        assertToast(R.string.unlock_car_first);
        assertNull(Phone.sound(R.raw.horn));
        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Horn);
        MediaPlayer horn = Phone.sound(R.raw.horn);
        // A second horn tap ends the first horn player and starts a new one, so the horn restarts
        // instead of overlapping.
        tap(R.id.IMAGE_VIEW_Horn);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(horn).getState());
        assertTrue(playing(R.raw.horn));
    }

    @Test
    public void airbagOpensWithAJoltAndHidesAfterFiveSeconds() {
        // The airbag needs no key. It vibrates for 1500 ms and shows both open images with the
        // explosion sound, and five seconds later hides them and releases the sound.
        tap(R.id.IMAGE_VIEW_Airbag);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1500, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.VISIBLE, view(R.id.IMAGE_VIEW_AirbagOpen).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.IMAGE_VIEW_AirbagOpen_BG).getVisibility());
        assertTrue(playing(R.raw.airbag_explosion));
        Phone.wait(5_000);
        assertEquals(View.GONE, view(R.id.IMAGE_VIEW_AirbagOpen).getVisibility());
        assertEquals(View.GONE, view(R.id.IMAGE_VIEW_AirbagOpen_BG).getVisibility());
        assertTrue(released(R.raw.airbag_explosion));
    }

    @Test
    public void backLeavesTheScreen() {
        tap(R.id.IMAGE_VIEW_Back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingQuietsTheCarAndKeepsTheLockAndTheFuel() {
        // Every control is switched on and both pedals held before the pause, so each of them must
        // be undone by the pause.
        tap(R.id.IMAGE_VIEW_Key);
        tap(R.id.IMAGE_VIEW_Power);
        fling(70, 10);
        tap(R.id.IMAGE_VIEW_Parking);
        tap(R.id.IMAGE_VIEW_Light);
        tap(R.id.IMAGE_VIEW_Police);
        press(R.id.IMAGE_VIEW_Accelerator2);
        press(R.id.IMAGE_VIEW_Brake);
        Phone.wait(3_000);
        // The fuel frame after 3 s of running, which the resumed car must keep.
        int level = lottie(R.id.animation_view_fuel).getFrame();
        controller.pause();

        for (int id : new int[] {R.id.IMAGE_VIEW_Power, R.id.IMAGE_VIEW_Parking, R.id.IMAGE_VIEW_Light, R.id.IMAGE_VIEW_Police}) {
            assertFalse(view(id).isSelected());
        }
        assertIndicatorLights(View.GONE);
        assertFalse(shadowOf(activity.getSystemService(CameraManager.class)).getTorchMode("0"));
        for (int raw : new int[] {R.raw.engineon, R.raw.indicator, R.raw.police_sirenshort, R.raw.accelerate_2, R.raw.brake}) {
            assertTrue(released(raw));
        }
        // The lock outlives the pause, unlike the other toggles.
        assertTrue(view(R.id.IMAGE_VIEW_Key).isSelected());

        controller.resume();
        // The rod was centred: one fling up turns it Left again.
        fling(70, 10);
        assertEquals(-10f, view(R.id.IMAGE_VIEW_IndicatorRod).getRotation(), 0f);
        // Power works again with no new unlock, and the gauge shows the fuel level taken before
        // the pause.
        tap(R.id.IMAGE_VIEW_Power);
        assertEquals(level, lottie(R.id.animation_view_fuel).getFrame());
    }
}

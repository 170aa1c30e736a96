/*
 * Runs an interactive car dashboard screen: a key unlocks the car, a power button starts looping
 * engine audio and a fuel gauge, and pedals, steering wheel, indicator rod, hazard lights,
 * headlight torch, horn, siren and airbag each react to touch with sounds and animations. The
 * flags isCarUnLocked, isCarOn and isThereFuel, together with fuelFrame, are shared by every
 * control, and the guards checkFuel, checkCarOn and checkCarUnlocked chain into each other to
 * decide whether a control may act. The session value "car" picks sound, drawable and dashboard
 * variants. All views, players and animators are wired in onScreenLoad, so it must run before
 * onPause, which stops and releases them. A star-rating panel with delayed slide-in animations is
 * also driven from here.
 */
package com.torvalin.carsimulator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.amplitude.api.Amplitude;
import com.configureit.citapp.BaseFragment;
import com.configureit.gesture.CITGesture;
import com.configureit.screennavigation.CITCoreActivity;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.hiddenbrains.lib.uicontrols.CITControl;
import com.hiddenbrains.lib.utils.common.ConfigTags;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its inflated root view in the base fragment through getV and setV, so the same view
 * instance is reused across view re-creation instead of being inflated again.
 */
public class Car extends BaseFragment {

    /**
     * Used only to switch the torch; stays null below Lollipop because onScreenLoad only fetches
     * it there.
     */
    private CameraManager cameraManager;
    /**
     * Takes the first entry of the camera id list in onScreenLoad; toggleFlashlight and onPause
     * pass it to setTorchMode.
     */
    private String cameraId;
    private GestureDetector gestureDetector;
    /**
     * Created in onScreenLoad; each animates the "visibility" property of one indicator image, and
     * indicator, hazard and pause code cancel them before hiding the images.
     */
    private ObjectAnimator blinkAnimatorLeft,blinkAnimatorRight;
    private LottieAnimationView lottieAnimationView1, lottieAnimationViewDashboard1, lottieAnimationViewDashboard2, lottieAnimationViewFuelGuage, lottieAnimationViewGuideKey, lottieAnimationViewGuidePower, lottieAnimationViewGuideFuel;

    private ImageView imageViewParkinglight, imageViewRightIndicator, imageViewLeftIndicator, imageViewIndicator, imageViewHeadlight, imageViewKey, imageViewPower, imageViewPolice, imageViewAccelerator, imageViewBrake;
    /**
     * Shared car state read by the guard methods: isThereFuel goes false only when the fuel gauge
     * animation ends and back to true only on refuel, while isFlashlightOn mirrors the torch state
     * last requested.
     */
    private Boolean isCarUnLocked = false, isCarOn = false, isFlashlightOn = false, isThereFuel = true;
    /**
     * Players follow one pattern throughout: created on demand, and on teardown stopped if
     * playing, released and set to null, so null means no player is held.
     */
    private MediaPlayer mpKey, mpPower, mpPower2, mpEngine, mpAccelerator, mpBrake, mpEntry, mpAirbag, mpPolice, mpIndicator, mpHorn;
    private Button buttonRefuel;
    private TranslateAnimation animate1;
    /**
     * Holds "Neutral", "Left" or "Right"; the fling handler compares it case-insensitively to step
     * the indicator rod one position per fling.
     */
    private String indicatorState = "Neutral";
    /**
     * Frame of the fuel gauge saved whenever the engine stops, so the next power-on resumes from
     * it; 20 matches the gauge's minimum frame set in onScreenLoad and the value restored by a
     * refuel.
     */
    private int fuelFrame = 20;

    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
    final String TAG = getClass().getName();
    /**
     * Set from onAttach and used for every player, toast, drawable and system service lookup in
     * this fragment.
     */
    private Context mContext;
    /**
     * Refreshed from getV in onCreateView and onDestroyView; all findViewById calls and the
     * slide-in animation heights go through it.
     */
    View mainView;

    public Car() {
    }

    /**
     * Both onAttach overloads route to _onAttach, so mContext is set whichever variant the
     * platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    /**
     * Keeps the attach context for later use; nothing else writes mContext.
     */
    private void _onAttach(Context context) {
        mContext = context;
    }

    /**
     * The stored view is read before super runs, then all views are removed from its parent
     * container, so the next onCreateView can return the same instance without it still having a
     * parent.
     */
    @Override
    public void onDestroyView() {
        mainView = getV();
        super.onDestroyView();
        if (mainView != null) {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * Puts the car into a quiet state on pause: indicators, hazards, headlight, torch, siren,
     * engine and pedal sounds are stopped, and the gauge is paused; the key stays as it was, so
     * the car remains unlocked after resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        imageViewParkinglight.setSelected(false);
        // Animators are cancelled before the images are hidden; a running animator would otherwise
        // keep switching the visibility back.
        blinkAnimatorLeft.cancel();
        blinkAnimatorRight.cancel();
        imageViewRightIndicator.setVisibility(View.GONE);
        imageViewLeftIndicator.setVisibility(View.GONE);
        if (mpIndicator != null) {
            if (mpIndicator.isPlaying()) {
                mpIndicator.stop();
            }
            mpIndicator.release();
            mpIndicator = null;
        }
        // The rod is rotated back to neutral and stopIndicator clears the parking light selection;
        // mpIndicator is already null here, so stopIndicator only repeats the view resets.
        rotateIndicator(0f);
        stopIndicator();
        indicatorState = "Neutral";
        imageViewHeadlight.setSelected(false);

        // setTorchMode exists from API 23, so below that the torch is left alone; the flash
        // feature check keeps it from being called on devices without a flash.
        if (android.os.Build.VERSION.SDK_INT >=	Build.VERSION_CODES.M) {
            try {
                if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                    cameraManager.setTorchMode(cameraId,false);
                    isFlashlightOn = false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        imageViewPolice.setSelected(false);
        if (mpPolice != null) {
            if (mpPolice.isPlaying()) {
                mpPolice.stop();
            }
            mpPolice.release();
            mpPolice = null;
        }

            // These steps repeat what turnCarOff does, so the power button shows off and the next
            // tap starts the engine again.
            imageViewPower.setSelected(false);
            isCarOn = false;
        if (mpPower != null) {
            if (mpPower.isPlaying()) {
                mpPower.stop();
            }
            mpPower.release();
            mpPower = null;
        }
        if (mpEngine != null) {
            if (mpEngine.isPlaying()) {
                mpEngine.stop();
            }
            mpEngine.release();
            mpEngine = null;
        }
        // The frame is read before cancelling so the gauge can continue from the same fuel level
        // on the next power-on.
        fuelFrame = lottieAnimationViewFuelGuage.getFrame();
        lottieAnimationViewFuelGuage.cancelAnimation();
        if (mpEntry != null) {
            if (mpEntry.isPlaying()) {
                mpEntry.stop();
            }
            mpEntry.release();
            mpEntry = null;
        }
        if (mpBrake != null) {
            if (mpBrake.isPlaying()) {
                mpBrake.stop();
            }
            mpBrake.release();
            mpBrake = null;
        }
        if (mpAccelerator != null) {
            if (mpAccelerator.isPlaying()) {
                mpAccelerator.stop();
            }
            mpAccelerator.release();
            mpAccelerator = null;
        }
    }

    /**
     * Reuses the cached root view when there is one; it must be detached from any old parent
     * first, because a view with a parent cannot be returned and attached again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = getV();
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.car, container, false);
            setV(mainView);
        } else {
            //If Child View has already parent then remove from child view
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
        return mainView;
    }

    private void checkVolumeAndNotify() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume is taken as a share of the music stream's maximum. For example, 7 of 15 is about
        // 46.7 percent, which shows the low-volume toast; zero shows the silent one.
        float volumePercentage  = (currentVolume / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100;
        // The first branch excludes zero, so a muted stream reaches the silent message; at 50
        // percent or more no toast is shown.
        if (volumePercentage < 50 && currentVolume > 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.volume_low), Toast.LENGTH_LONG).show();
        } else if (currentVolume == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.volume_silent), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires the whole screen: sounds, rating panel, camera, views, animators and every touch
     * listener are set up here, and the fields they fill stay null until this has run.
     */
    @Override
    public void onScreenLoad() {
        super.onScreenLoad();
        checkVolumeAndNotify();
        // Session value "car" picks the entry sound: "1", "2" and "3" map to their own clips and
        // any other value, including "4" or empty, falls back to the first clip.
        if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("1")) {
            mpEntry = MediaPlayer.create(mContext, R.raw.vroom);
        } else if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
            mpEntry = MediaPlayer.create(mContext, R.raw.vroom2);
        } else if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
            mpEntry = MediaPlayer.create(mContext, R.raw.vroom3);
        } else {
            mpEntry = MediaPlayer.create(mContext, R.raw.vroom);
        }
        // Plays once on load; onPause stops and releases it.
        mpEntry.start();
        // Unless apprating is "1", FEEDBACKVIEW is set to not hidden.
        if (!getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "apprating").equalsIgnoreCase("1")) {
            changeObjectProperty(R.id.FEEDBACKVIEW, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
        }
        // On the first visit car_rating is empty, so it is only saved as "1" and no prompt
        // appears; on later visits with car_rating "1" and apprating not "1", FEEDBACKVIEW2 slides
        // in after 750 ms.
        if (!TextUtils.isEmpty(getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car_rating"))) {
            if (!getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "apprating").equalsIgnoreCase("1")) {
                if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car_rating").equalsIgnoreCase("1")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the panel one full screen height below its place and moves it
                            // up to its layout position over 500 ms; fillAfter keeps it at the end
                            // position.
                            animate1 = new TranslateAnimation(0, 0, mainView.getHeight(), 0);
                            animate1.setDuration(500);
                            animate1.setFillAfter(true);
                            changeObjectProperty(R.id.FEEDBACKVIEW2, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                            changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                            mainView.findViewById(R.id.FEEDBACKVIEW2).startAnimation(animate1);
                        }
                    }, 750);

                    // At 1250 ms, that is 750 ms delay plus 500 ms duration, the slide has
                    // finished, so the animation is cleared and the view keeps its layout
                    // position.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainView.findViewById(R.id.FEEDBACKVIEW2).clearAnimation();
                        }
                    }, 1250);
                }
            }
        } else {
            CITCoreActivity.saveSessionValue(getCitCoreActivity(), "car_rating", "1", true);
        }

        // Bar inside FEEDBACKVIEW, drawn at half size.
        RatingBar rb = mainView.findViewById(R.id.ratingBar); // initiate a rating bar
        rb.setScaleX(0.5f);
        rb.setScaleY(0.5f);
        // Only user changes act; a rating above 3, such as 4 or 5 stars, takes the thank-you path,
        // while 3 stars or fewer opens the feedback alert.
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                if (fromUser) {
                    if (rating > 3.0) {
                        // A high rating removes apprating, sets missedcallpopup to "1" and logs
                        // the result to analytics, with the session value ratingdummy sent as the
                        // "Case" property.
                        removeSession("apprating");
                        CITCoreActivity.saveSessionValue(getCitCoreActivity(), "missedcallpopup", "1", true);
                        FlurryAgent.logEvent("Result - LikeTheApp");
                        JSONObject resultEvent = new JSONObject();
                        try {
                            resultEvent.put("Case", getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "ratingdummy"));
                        } catch (JSONException e) {
                            System.err.println("Invalid JSON");
                            e.printStackTrace();
                        }
                        Amplitude.getInstance().logEvent("Result - LikeTheApp", resultEvent);
                        // Two chained 750 ms delays: first the RATING panel slides up from the
                        // bottom and FEEDBACKVIEW is hidden, then 750 ms later the thank-you image
                        // is swapped for the text, the two buttons and a Lottie animation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animate1 = new TranslateAnimation(0, 0, mainView.getHeight(), 0);
                                animate1.setDuration(500);
                                animate1.setFillAfter(true);
                                changeObjectProperty(R.id.RATING, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                changeObjectProperty(R.id.FEEDBACKVIEW, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                mainView.findViewById(R.id.RATING).startAnimation(animate1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeObjectProperty(R.id.ThankYouImage, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                        changeObjectProperty(R.id.RatingText, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        changeObjectProperty(R.id.GoToPlayStore, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        changeObjectProperty(R.id.Later, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        mainView.findViewById(R.id.animation_view5).setVisibility(View.VISIBLE);
                                        lottieAnimationView1 = mainView.findViewById(R.id.animation_view5);
                                        lottieAnimationView1.playAnimation();
                                        mainView.findViewById(R.id.RATING).clearAnimation();
                                    }
                                }, 750);
                            }
                        }, 750);
                    } else {
                        // After 750 ms, apprating becomes "1" so the prompt is not offered on
                        // later loads, the panel and its backdrop are hidden, and an alert is
                        // shown whose button result comes back to alertButtonClicked under the tag
                        // "BUTTON_Refuel".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rating <= 3.0) {
                                    CITCoreActivity.saveSessionValue(getCitCoreActivity(), "apprating", "1", true);
                                    changeObjectProperty(R.id.FEEDBACKVIEW, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                    changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                    showAlert(R.id.BUTTON_Refuel, "", mContext.getResources().getString(R.string.feedback), mContext.getResources().getString(R.string.Not_Now_Go));

                                }
                            }
                        }, 750);
                    }
                }
            }
        });
        // Bar inside FEEDBACKVIEW2, drawn at 65 percent; its handler matches the first bar except
        // that it also hides FEEDBACKVIEW2 in both branches.
        RatingBar rb2 = mainView.findViewById(R.id.ratingBar2); // initiate a rating bar
        rb2.setScaleX(0.65f);
        rb2.setScaleY(0.65f);
        rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                if (fromUser) {
                    if (rating > 3.0) {
                        removeSession("apprating");
                        CITCoreActivity.saveSessionValue(getCitCoreActivity(), "missedcallpopup", "1", true);
                        FlurryAgent.logEvent("Result - LikeTheApp");
                        JSONObject resultEvent = new JSONObject();
                        try {
                            resultEvent.put("Case", getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "ratingdummy"));
                        } catch (JSONException e) {
                            System.err.println("Invalid JSON");
                            e.printStackTrace();
                        }
                        Amplitude.getInstance().logEvent("Result - LikeTheApp", resultEvent);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animate1 = new TranslateAnimation(0, 0, mainView.getHeight(), 0);
                                animate1.setDuration(500);
                                animate1.setFillAfter(true);
                                changeObjectProperty(R.id.RATING, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                changeObjectProperty(R.id.FEEDBACKVIEW2, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                changeObjectProperty(R.id.FEEDBACKVIEW, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                mainView.findViewById(R.id.RATING).startAnimation(animate1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeObjectProperty(R.id.ThankYouImage, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                        changeObjectProperty(R.id.RatingText, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        changeObjectProperty(R.id.GoToPlayStore, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        changeObjectProperty(R.id.Later, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                                        mainView.findViewById(R.id.animation_view5).setVisibility(View.VISIBLE);
                                        lottieAnimationView1 = mainView.findViewById(R.id.animation_view5);
                                        lottieAnimationView1.playAnimation();
                                        mainView.findViewById(R.id.RATING).clearAnimation();
                                    }
                                }, 750);
                            }
                        }, 750);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rating <= 3.0) {
                                    CITCoreActivity.saveSessionValue(getCitCoreActivity(), "apprating", "1", true);
                                    changeObjectProperty(R.id.FEEDBACKVIEW2, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                    changeObjectProperty(R.id.FEEDBACKVIEW, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                    changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                                    showAlert(R.id.BUTTON_Refuel, "", mContext.getResources().getString(R.string.feedback), mContext.getResources().getString(R.string.Not_Now_Go));
                                }
                            }
                        }, 750);
                    }
                }
            }
        });
        // CameraManager exists from Lollipop; the first listed camera id is the one used for the
        // torch.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // The key starts unselected, which means locked; "car" values "2", "3" and "4" swap its
        // drawable and any other value keeps the layout image. Context.getDrawable needs Lollipop,
        // hence the version check.
        imageViewKey = mainView.findViewById(R.id.IMAGE_VIEW_Key);
        imageViewKey.setSelected(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
                imageViewKey.setImageDrawable(mContext.getDrawable(R.drawable.car_key_2));
            }
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                imageViewKey.setImageDrawable(mContext.getDrawable(R.drawable.car_key_3));
            }
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("4")) {
                imageViewKey.setImageDrawable(mContext.getDrawable(R.drawable.car_key_4));
            }
        }
        imageViewPolice = mainView.findViewById(R.id.IMAGE_VIEW_Police);
        imageViewPolice.setSelected(false);
        imageViewHeadlight = mainView.findViewById(R.id.IMAGE_VIEW_Light);
        imageViewHeadlight.setSelected(false);
        imageViewPower = mainView.findViewById(R.id.IMAGE_VIEW_Power);
        imageViewPower.setSelected(false);
        imageViewParkinglight = mainView.findViewById(R.id.IMAGE_VIEW_Parking);
        imageViewParkinglight.setSelected(false);
        imageViewLeftIndicator = mainView.findViewById(R.id.IMAGE_VIEW_IndicatorLeft);
        lottieAnimationViewGuideKey = mainView.findViewById(R.id.animation_view_key_guide);
        lottieAnimationViewGuidePower = mainView.findViewById(R.id.animation_view_power_guide);
        lottieAnimationViewGuideFuel = mainView.findViewById(R.id.animation_view_fuel_guide);
        buttonRefuel = mainView.findViewById(R.id.BUTTON_Refuel);
        // VISIBLE is 0 and INVISIBLE is 4, so plain integer evaluation would pass through 1 to 3,
        // which are not visibility values; the step interpolator returns only 0 or 1. Over one 500
        // ms pass the light shows for 250 ms and hides for 250 ms, and with REVERSE repeats the
        // pattern continues as 500 ms off and 500 ms on.
        blinkAnimatorLeft = ObjectAnimator.ofInt(imageViewLeftIndicator, "visibility", View.VISIBLE, View.INVISIBLE);
        blinkAnimatorLeft.setDuration(500);
        blinkAnimatorLeft.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                if(input < 0.5) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        blinkAnimatorLeft.setRepeatMode(ObjectAnimator.REVERSE);
        blinkAnimatorLeft.setRepeatCount(ObjectAnimator.INFINITE);
        imageViewRightIndicator = mainView.findViewById(R.id.IMAGE_VIEW_IndicatorRight);
        // Same blinking setup as the left indicator, on the right image.
        blinkAnimatorRight = ObjectAnimator.ofInt(imageViewRightIndicator, "visibility", View.VISIBLE, View.INVISIBLE);
        blinkAnimatorRight.setDuration(500);
        blinkAnimatorRight.setInterpolator(new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        if(input < 0.5) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
        blinkAnimatorRight.setRepeatMode(ObjectAnimator.REVERSE);
        blinkAnimatorRight.setRepeatCount(ObjectAnimator.INFINITE);
        imageViewAccelerator = mainView.findViewById(R.id.IMAGE_VIEW_Accelerator2);
        // The accelerator player is created lazily on the first press.
        mpAccelerator = null;
        lottieAnimationViewDashboard1 = mainView.findViewById(R.id.animation_view_dashboard1);
        // Frame 14 is the dashboards' resting point: pressing the accelerator plays forward from
        // it and releasing plays backward down to it.
        lottieAnimationViewDashboard1.setMinFrame(14);
        lottieAnimationViewDashboard2 = mainView.findViewById(R.id.animation_view_dashboard2);
        lottieAnimationViewDashboard2.setMinFrame(14);
        // Dashboard colour follows "car": "2", "3" and "4" load their own animation files and
        // other values keep the one from the layout.
        if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
            lottieAnimationViewDashboard1.setAnimation("dashboard_blue.json");
            lottieAnimationViewDashboard2.setAnimation("dashboard_blue.json");
        }
        if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
            lottieAnimationViewDashboard1.setAnimation("dashboard_white.json");
            lottieAnimationViewDashboard2.setAnimation("dashboard_white.json");
        }
        if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("4")) {
            lottieAnimationViewDashboard1.setAnimation("dashboard_green.json");
            lottieAnimationViewDashboard2.setAnimation("dashboard_green.json");
        }
        lottieAnimationViewFuelGuage = mainView.findViewById(R.id.animation_view_fuel);
        // The gauge starts at frame 20 and advances at a tenth of normal speed while the engine
        // runs; holding the accelerator doubles this to 0.2, so fuel runs out twice as fast.
        lottieAnimationViewFuelGuage.setMinFrame(20);
        lottieAnimationViewFuelGuage.setSpeed(0.1f);
        // When the gauge reaches its end the tank is empty: the engine is stopped and marked off,
        // isThereFuel goes false, any accelerator sound is paused and rewound, both dashboards
        // wind back and the refuel button appears.
        lottieAnimationViewFuelGuage.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Saving the final frame lets checkFuel recognise an empty tank later even while
                // isCarOn is false.
                fuelFrame = lottieAnimationViewFuelGuage.getFrame();
                imageViewPower.setSelected(false);
                if (mpEngine != null) {
                    if (mpEngine.isPlaying()) {
                        mpEngine.stop();
                    }
                    mpEngine.release();
                    mpEngine = null;
                }
                isCarOn = false;
                isThereFuel = false;
                if (mpAccelerator != null && mpAccelerator.isPlaying()) {
                    mpAccelerator.pause();
                    mpAccelerator.seekTo(0);
                }
                // Reverse playback starts from at most frame 60; for example a dashboard at frame
                // 85 is set to 60 and then runs backward at speed -1 to its minimum of 14.
                if (lottieAnimationViewDashboard1.getFrame() > 60) {
                    lottieAnimationViewDashboard1.setFrame(60);
                }
                lottieAnimationViewDashboard1.setSpeed(-1f);
                if (!lottieAnimationViewDashboard1.isAnimating()) {
                    lottieAnimationViewDashboard1.playAnimation();
                }
                if (lottieAnimationViewDashboard2.getFrame() > 60) {
                    lottieAnimationViewDashboard2.setFrame(60);
                }
                lottieAnimationViewDashboard2.setSpeed(-1f);
                if (!lottieAnimationViewDashboard2.isAnimating()) {
                    lottieAnimationViewDashboard2.playAnimation();
                }
                buttonRefuel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        // A press is taken only when checkFuel passes, which also requires the car to be on and
        // unlocked; returning false on ACTION_DOWN means the view gets no further events for that
        // gesture, so the release branch only runs after an accepted press.
        imageViewAccelerator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (checkFuel()) {
                        imageViewAccelerator.setPressed(true);
                        // The player is built once and kept: "2", "3" and "4" select their own
                        // clip and any other "car" value gets the default one; looping keeps it
                        // sounding while the pedal is held.
                        if (mpAccelerator == null) {
                            if (!getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2") && !getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3") && !getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("4")) {
                                mpAccelerator = MediaPlayer.create(mContext, R.raw.accelerate_2);
                            }
                            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
                                mpAccelerator = MediaPlayer.create(mContext, R.raw.accelerate_1);
                            }
                            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                                mpAccelerator = MediaPlayer.create(mContext, R.raw.accelerate_3);
                            }
                            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("4")) {
                                mpAccelerator = MediaPlayer.create(mContext, R.raw.accelerate_4);
                            }
                            mpAccelerator.setLooping(true);
                        }
                        // Each press resumes the same player; releases pause and rewind it instead
                        // of releasing it.
                        mpAccelerator.start();
                        lottieAnimationViewFuelGuage.setSpeed(0.2f);
                        lottieAnimationViewDashboard1.setSpeed(1f);
                        lottieAnimationViewDashboard1.playAnimation();
                        lottieAnimationViewDashboard2.setSpeed(1f);
                        lottieAnimationViewDashboard2.playAnimation();
                        Log.d("Car1","1");
                        return true;
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    lottieAnimationViewFuelGuage.setSpeed(0.1f);
                    imageViewAccelerator.setPressed(false);
                    if (mpAccelerator != null && mpAccelerator.isPlaying()) {
                        mpAccelerator.pause();
                        mpAccelerator.seekTo(0);
                    }
                    view.performClick();
                    Log.d("Car1",String.valueOf(lottieAnimationViewDashboard1.getFrame()));
                    if (lottieAnimationViewDashboard1.getFrame() > 60) {
                        lottieAnimationViewDashboard1.setFrame(60);
                    }
                    lottieAnimationViewDashboard1.setSpeed(-1f);
                    // Reverse playback is started only if the dashboard is idle and above its
                    // resting frame 14, so a dashboard already at rest is not replayed.
                    if (!lottieAnimationViewDashboard1.isAnimating() && lottieAnimationViewDashboard1.getFrame() > 14) {
                        lottieAnimationViewDashboard1.playAnimation();
                    }
                    if (lottieAnimationViewDashboard2.getFrame() > 60) {
                        lottieAnimationViewDashboard2.setFrame(60);
                    }
                    lottieAnimationViewDashboard2.setSpeed(-1f);
                    if (!lottieAnimationViewDashboard2.isAnimating() && lottieAnimationViewDashboard2.getFrame() > 14) {
                        lottieAnimationViewDashboard2.playAnimation();
                    }
                    return true;
                }
                return false;
            }
        });
        imageViewAccelerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Car1","3");
            }
        });
        imageViewBrake = mainView.findViewById(R.id.IMAGE_VIEW_Brake);
        mpBrake = null;
        // The guard wraps both branches, so press and release are only handled while the car is
        // drivable; a failing check shows the matching prompt and returns false.
        imageViewBrake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (checkFuel()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (checkFuel()) {
                            imageViewBrake.setPressed(true);
                            if (mpBrake == null) {
                                // Created once on the first accepted press and reused; release
                                // pauses and rewinds it rather than freeing it.
                                mpBrake = MediaPlayer.create(mContext, R.raw.brake);
                            }
                            mpBrake.start();
                            Log.d("Car1","1");
                            return true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageViewBrake.setPressed(false);
                        if (mpBrake != null && mpBrake.isPlaying()) {
                            mpBrake.pause();
                            mpBrake.seekTo(0);
                        }
                        view.performClick();
                        Log.d("Car1","2");
                        return true;
                    }
                }
                return false;
            }
        });
        imageViewBrake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Car1","3");
            }
        });
        // Wheel and horn images are local and captured by the listeners below; the horn is rotated
        // together with the wheel so it stays on it.
        ImageView steeringWheel = mainView.findViewById(R.id.IMAGE_VIEW_SteeringWheel);
        ImageView horn = mainView.findViewById(R.id.IMAGE_VIEW_Horn);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
                steeringWheel.setImageDrawable(mContext.getDrawable(R.drawable.steeringwheel2));
            }
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                steeringWheel.setImageDrawable(mContext.getDrawable(R.drawable.steeringwheel3));
            }
            if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("4")) {
                steeringWheel.setImageDrawable(mContext.getDrawable(R.drawable.steeringwheel4));
            }
        }
        // Turns the wheel by the change in finger angle around the view centre. For example a
        // touch at x 100, y 0 from the centre reads 0 degrees, moving to x 0, y 100 reads 90, so
        // 90 degrees are added to the rotation; initialAngle is then updated so each move adds
        // only its own change.
        steeringWheel.setOnTouchListener(new View.OnTouchListener() {
            private double initialAngle;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // getWidth and getHeight are ints, so the halving is integer division before
                // widening; a width of 301 gives a centre of 150.
                final float centerX = steeringWheel.getWidth() / 2;
                final float centerY = steeringWheel.getHeight() / 2;
                final float x = event.getX() - centerX;
                final float y = event.getY() - centerY;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        initialAngle = Math.toDegrees(Math.atan2(y, x));
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        double currentAngle = Math.toDegrees(Math.atan2(y, x));
                        double deltaAngle = currentAngle - initialAngle;
                        float newRotation = (float) (steeringWheel.getRotation() + deltaAngle);
                        steeringWheel.setRotation(newRotation);
                        horn.setRotation(newRotation);
                        initialAngle = currentAngle;
                        return true;

                    // On release both images spring back to 0 degrees over 300 ms with an
                    // overshoot; ViewPropertyAnimator starts on its own without a start call.
                    // Other actions such as ACTION_CANCEL return false and leave the rotation as
                    // it is.
                    case MotionEvent.ACTION_UP:
                        steeringWheel.animate()
                                .rotation(0f)
                                .setInterpolator(new OvershootInterpolator())
                                .setDuration(300);
                        horn.animate()
                                .rotation(0f)
                                .setInterpolator(new OvershootInterpolator())
                                .setDuration(300);
                        return true;
                }
                return false;
            }
        });
        imageViewIndicator = mainView.findViewById(R.id.IMAGE_VIEW_IndicatorRod);
        // Each fling moves the rod one step: upward (start below end) goes Neutral to Left or
        // Right to Neutral, downward goes Neutral to Right or Left to Neutral. Because the state
        // changes inside the first if, the second if in the same direction cannot also match, so
        // Left to Right takes two flings.
        gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (checkCarUnlocked()) {
                    if (e1.getY() > e2.getY()) {
                        if (indicatorState.equalsIgnoreCase("Neutral")) {
                            rotateIndicator(-10f);
                            leftIndicator();
                            indicatorState = "Left";
                        }
                        if (indicatorState.equalsIgnoreCase("Right")) {
                            rotateIndicator(0f);
                            stopIndicator();
                            indicatorState = "Neutral";
                        }
                    }
                    if (e1.getY() < e2.getY()) {
                        if (indicatorState.equalsIgnoreCase("Neutral")) {
                            rotateIndicator(10f);
                            rightIndicator();
                            indicatorState = "Right";
                        }
                        if (indicatorState.equalsIgnoreCase("Left")) {
                            rotateIndicator(0f);
                            stopIndicator();
                            indicatorState = "Neutral";
                        }
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        // Returning true for every event, ACTION_DOWN included, keeps the whole gesture flowing to
        // the detector, which needs it to recognise a fling.
        imageViewIndicator.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });

        ((View) findControlByID("IMAGE_VIEW_Back").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                onBack("", false, true);
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Key").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                if (imageViewKey.isSelected()) {
                    imageViewKey.setSelected(false);
                    isCarUnLocked = false;
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.car_locked), Toast.LENGTH_SHORT).show();
                    turnCarOff();
                } else {
                    imageViewKey.setSelected(true);
                    isCarUnLocked = true;
                    lottieAnimationViewGuideKey.setVisibility(View.GONE);
                    lottieAnimationViewGuideKey.cancelAnimation();
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.car_unlocked), Toast.LENGTH_SHORT).show();
                }
                if (mpKey != null) {
                    mpKey.release();
                }
                mpKey = MediaPlayer.create(mContext, R.raw.car_unlock);
                mpKey.start();
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Police").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                if (imageViewPolice.isSelected()) {
                    imageViewPolice.setSelected(false);
                    if (mpPolice != null) {
                        if (mpPolice.isPlaying()) {
                            mpPolice.stop();
                        }
                        mpPolice.release();
                        mpPolice = null;
                    }
                } else {
                    imageViewPolice.setSelected(true);
                    mpPolice = MediaPlayer.create(mContext, R.raw.police_sirenshort);
                    mpPolice.start();
                }
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Horn").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                if (checkCarUnlocked()) {
                    if (mpHorn != null) {
                        mpHorn.release();
                    }
                    if (!getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2") && !getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                        mpHorn = MediaPlayer.create(mContext, R.raw.horn);
                    }
                    if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("2")) {
                        mpHorn = MediaPlayer.create(mContext, R.raw.horn2);
                    }
                    if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                        mpHorn = MediaPlayer.create(mContext, R.raw.horn3);
                    }
                    mpHorn.start();
                }
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Airbag").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator!=null)
                    vibrator.vibrate(1500);
                changeObjectProperty(R.id.IMAGE_VIEW_AirbagOpen, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                changeObjectProperty(R.id.IMAGE_VIEW_AirbagOpen_BG, ConfigTags.PROPERTY_TYPE.HIDDEN, "0");
                ImageView imageView = mainView.findViewById(R.id.IMAGE_VIEW_AirbagOpen);
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(600);
                animation.setFillAfter(true);
                imageView.startAnimation(animation);
                if (mpAirbag != null) {
                    mpAirbag.release();
                }
                mpAirbag = MediaPlayer.create(mContext, R.raw.airbag_explosion);
                mpAirbag.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageView.clearAnimation();
                        changeObjectProperty(R.id.IMAGE_VIEW_AirbagOpen, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                        changeObjectProperty(R.id.IMAGE_VIEW_AirbagOpen_BG, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                        if (mpAirbag != null) {
                            if (mpAirbag.isPlaying()) {
                                mpAirbag.stop();
                            }
                            mpAirbag.release();
                            mpAirbag = null;
                        }
                    }
                }, 5000);
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Light").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                    if (imageViewHeadlight.isSelected()) {
                        imageViewHeadlight.setSelected(false);
                        toggleFlashlight();
                    } else {
                        imageViewHeadlight.setSelected(true);
                        toggleFlashlight();
                    }
            }
        });

        ((View) findControlByID("IMAGE_VIEW_Power").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                if (checkCarUnlocked()) {
                    if (imageViewPower.isSelected()) {
                        turnCarOff();
                    } else {
                        imageViewPower.setSelected(true);
                        isCarOn = true;
                        if (getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("1") || getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "car").equalsIgnoreCase("3")) {
                            mpPower = MediaPlayer.create(mContext, R.raw.car_start2);
                        } else {
                            mpPower = MediaPlayer.create(mContext, R.raw.car_start);
                        }
                        mpPower.start();
                        mpEngine = MediaPlayer.create(mContext, R.raw.engineon);
                        mpEngine.setLooping(true);
                        mpEngine.setVolume(0.6f, 0.6f);
                        mpEngine.start();
                        // The gauge is started first and then moved to the saved fuelFrame, so it
                        // continues from the remaining level instead of the minimum frame.
                        lottieAnimationViewFuelGuage.playAnimation();
                        lottieAnimationViewFuelGuage.setFrame(fuelFrame);
                        lottieAnimationViewGuidePower.setVisibility(View.GONE);
                        lottieAnimationViewGuidePower.cancelAnimation();
                    }
                }
            }
        });


        ((View) findControlByID("IMAGE_VIEW_Parking").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
            @Override
            public void singleFingerTap(View view) {
                if (checkCarUnlocked()) {
                    if (imageViewParkinglight.isSelected()) {
                        imageViewParkinglight.setSelected(false);
                        blinkAnimatorLeft.cancel();
                        blinkAnimatorRight.cancel();
                        imageViewRightIndicator.setVisibility(View.GONE);
                        imageViewLeftIndicator.setVisibility(View.GONE);
                        rotateIndicator(0f);
                        indicatorState = "Neutral";
                        if (mpIndicator != null) {
                            if (mpIndicator.isPlaying()) {
                                mpIndicator.stop();
                            }
                            mpIndicator.release();
                            mpIndicator = null;
                        }
                    } else {
                        imageViewParkinglight.setSelected(true);
                        if (mpIndicator != null) {
                            if (mpIndicator.isPlaying()) {
                                mpIndicator.stop();
                            }
                            mpIndicator.release();
                            mpIndicator = null;
                        }
                        rotateIndicator(0f);
                        indicatorState = "Neutral";
                        blinkAnimatorLeft.start();
                        blinkAnimatorRight.start();
                        imageViewRightIndicator.setVisibility(View.VISIBLE);
                        imageViewLeftIndicator.setVisibility(View.VISIBLE);
                        mpIndicator = MediaPlayer.create(mContext, R.raw.indicator);
                        mpIndicator.setLooping(true);
                        mpIndicator.start();
                    }
                }
            }
        });
        ((View) findControlByID("IMAGE_VIEW_Share").getControlAsObject()).setOnTouchListener(new CITGesture(getCitCoreActivity()) {
                    @Override
                    public void singleFingerTap(View view) {
                        openShareActivity(R.id.IMAGE_VIEW62, getResources().getString(R.string.share_app_2) + "\n\n", "https://play.google.com/store/apps/details?id=com.torvalin.carsimulator&referrer=utm_source%3Dhome&hl=" + getStringValueFromType(ConfigTags.SOURCE_TYPE.SESSION, "language"), "");
                    }
                });
    }

    /**
     * Stops start and engine sounds and pauses fuel use; the gauge frame is saved before
     * cancelling so power-on can resume from it.
     */
    private void turnCarOff() {
        imageViewPower.setSelected(false);
        isCarOn = false;
        if (mpPower != null) {
            if (mpPower.isPlaying()) {
                mpPower.stop();
            }
            mpPower.release();
            mpPower = null;
        }
        if (mpEngine != null) {
            if (mpEngine.isPlaying()) {
                mpEngine.stop();
            }
            mpEngine.release();
            mpEngine = null;
        }
        fuelFrame = lottieAnimationViewFuelGuage.getFrame();
        lottieAnimationViewFuelGuage.cancelAnimation();
    }

    /**
     * The rod pivots on its bottom-left corner and the angle is absolute, so -10 tilts it for
     * left, 10 for right and 0 returns it to neutral over 300 ms.
     */
    private void rotateIndicator(float angle) {
        imageViewIndicator.setPivotX(0);
        imageViewIndicator.setPivotY(imageViewIndicator.getHeight());
        imageViewIndicator.animate()
                .rotation(angle)
                .setDuration(300)
                .start();
    }

    /**
     * stopIndicator runs first so any previous blinking, hazard selection and sound player is
     * released before the left light blinks with a new looping sound.
     */
    private void leftIndicator() {
        stopIndicator();
        blinkAnimatorLeft.start();
        imageViewLeftIndicator.setVisibility(View.VISIBLE);
        mpIndicator = MediaPlayer.create(mContext, R.raw.indicator);
        mpIndicator.setLooping(true);
        mpIndicator.start();
    }

    /**
     * Mirrors leftIndicator for the right light.
     */
    private void rightIndicator() {
        stopIndicator();
        blinkAnimatorRight.start();
        imageViewRightIndicator.setVisibility(View.VISIBLE);
        mpIndicator = MediaPlayer.create(mContext, R.raw.indicator);
        mpIndicator.setLooping(true);
        mpIndicator.start();
    }

    /**
     * Clears both blinkers and the hazard selection, and frees the indicator sound; calling it
     * with no player held only resets the views.
     */
    private void stopIndicator() {
        blinkAnimatorLeft.cancel();
        blinkAnimatorRight.cancel();
        imageViewRightIndicator.setVisibility(View.GONE);
        imageViewLeftIndicator.setVisibility(View.GONE);
        imageViewParkinglight.setSelected(false);
        if (mpIndicator != null) {
            if (mpIndicator.isPlaying()) {
                mpIndicator.stop();
            }
            mpIndicator.release();
            mpIndicator = null;
        }
    }
    /**
     * Returns true when unlocked; otherwise shows a toast and plays the guide animation over the
     * key.
     */
    private Boolean checkCarUnlocked() {
        if (isCarUnLocked) {
            return true;
        } else {
            Toast.makeText(mContext,mContext.getResources().getString(R.string.unlock_car_first), Toast.LENGTH_SHORT).show();
            lottieAnimationViewGuideKey.setVisibility(View.VISIBLE);
            lottieAnimationViewGuideKey.playAnimation();
            return false;
        }
    }

    /**
     * An unlocked car that is off shows the power prompt and returns false; every other case falls
     * to checkCarUnlocked, so a locked car shows the key prompt and an unlocked running car
     * passes.
     */
    private Boolean checkCarOn() {
        if (!isCarOn && isCarUnLocked) {
            Toast.makeText(mContext,mContext.getResources().getString(R.string.turn_car_on_first), Toast.LENGTH_SHORT).show();
            lottieAnimationViewGuidePower.setVisibility(View.VISIBLE);
            lottieAnimationViewGuidePower.playAnimation();
            return false;
        } else {
            return checkCarUnlocked();
        }
    }

    /**
     * Empty tank is reported only for an unlocked car with isThereFuel false and either the engine
     * on or fuelFrame at the gauge's last frame; after the gauge ends, onAnimationEnd sets isCarOn
     * false and saves the end frame, so the equality still triggers the refuel prompt. Otherwise
     * the result comes from checkCarOn.
     */
    private Boolean checkFuel() {
        if (!isThereFuel && (isCarOn || fuelFrame == lottieAnimationViewFuelGuage.getMaxFrame()) && isCarUnLocked) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.refuel), Toast.LENGTH_SHORT).show();
            lottieAnimationViewGuideFuel.setVisibility(View.VISIBLE);
            lottieAnimationViewGuideFuel.playAnimation();
            return false;
        } else {
            return checkCarOn();
        }
    }

    /**
     * Flips the stored torch flag and applies it, only on API 23 and above and only when a camera
     * flash exists.
     */
    private void toggleFlashlight() {
        if (android.os.Build.VERSION.SDK_INT >=	Build.VERSION_CODES.M) {
            try {
                if(mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                    isFlashlightOn = !isFlashlightOn;
                    cameraManager.setTorchMode(cameraId, isFlashlightOn);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These lifecycle hooks only forward to BaseFragment.
     */
    @Override
    public void onViewWillAppear() {
        super.onViewWillAppear();
    }

    @Override
    public void onViewDidAppear() {
        super.onViewDidAppear();
    }

    @Override
    public void onViewWillDisAppear() {
        super.onViewWillDisAppear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only handles load events for visible controls; input params are stored first so later
     * lookups can read them. MAIN_VIEW_question is the single handled id, matching
     * isControlLoadEventConfigured.
     */
    @Override
    public void onLoad(String Tag, int ControlId, ArrayList<Object> controlData) {
        super.onLoad(Tag, ControlId, controlData);
        boolean visibility = ((View) findControlByID(Tag).getControlAsObject()).getVisibility() == View.VISIBLE;
        if (visibility) {
            setInputParams(controlData);
            switch (ControlId) {
                case R.id.MAIN_VIEW_question:
                    handleMainViewLoadevent();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * "BUTTON_Refuel" is the alert tag used by the low-rating alert; when the response's
     * selectedButtonIndex is "1", the webview session value is set to "feedback" and the webview
     * screen is pushed.
     */
    @Override
    public void alertButtonClicked(CITControl citControl, String alertTag, String response, int responseIndex, ArrayList<Object> inputParams) {
        setInputParams(inputParams);
        switch (alertTag) {
            case "BUTTON_Refuel":
                if (getStringValueFromType(ConfigTags.SOURCE_TYPE.RESPONSE, "selectedButtonIndex").equalsIgnoreCase("1")) {
                    CITCoreActivity.saveSessionValue(getCitCoreActivity(), "webview", "feedback", true);
                    redirect("webview", getCitCoreActivity().getFragmentFromLayout("webview"), "push", true, false, false, false);
                    FlurryAgent.logEvent("Result - Feedback");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Input params are stored and the keyboard hidden before the button is handled.
     */
    @Override
    public void onClickEvent(CITControl citControl, int Id, View view, ArrayList<Object> inputParams) {
        setInputParams(inputParams);
        hideSoftKeyboard(view);
        // Button Events
        switch (Id) {
            // Rating accepted: apprating is replaced with "1", the panel and backdrop are hidden
            // and the store page is opened in an external app.
            case R.id.GoToPlayStore:
                removeSession("apprating");
                CITCoreActivity.saveSessionValue(getCitCoreActivity(), "apprating", "1", false);
                changeObjectProperty(R.id.RATING, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                FlurryAgent.logEvent("Result - Go To Play Store");
                 Amplitude.getInstance().logEvent("Result - Go To Play Store");
                openURL("https://play.google.com/store/apps/details?id=com.torvalin.carsimulator", "EXTERNAL");
                break;
            // Dismisses the panel, sets missedcallpopup to "0" and apprating to "1" so the prompt
            // is not offered again.
            case R.id.Later:
                FlurryAgent.logEvent("Result - Later");
                changeObjectProperty(R.id.RATING, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                changeObjectProperty(R.id.IMAGE_VIEW25, ConfigTags.PROPERTY_TYPE.HIDDEN, "1");
                CITCoreActivity.saveSessionValue(getCitCoreActivity(), "missedcallpopup", "0", true);
                 CITCoreActivity.saveSessionValue(getCitCoreActivity(), "apprating", "1", true);
                break;
            // Refills the tank by moving the gauge back to frame 20 and setting isThereFuel; the
            // gauge is not restarted here, so it runs again only on the next power-on.
            case R.id.BUTTON_Refuel:
                lottieAnimationViewGuideFuel.setVisibility(View.GONE);
                buttonRefuel.setVisibility(View.GONE);
                lottieAnimationViewGuideFuel.cancelAnimation();
                fuelFrame = 20;
                lottieAnimationViewFuelGuage.setFrame(20);
                isThereFuel = true;
                break;
        }
    }


    /**
     * Only the tag "MAIN_VIEW_question", matched case-insensitively, reports a configured load
     * event; every other tag returns false.
     */
    @Override
    public boolean isControlLoadEventConfigured(String tag) {
        boolean isControlLoadConfigured = false;
        if ("MAIN_VIEW_question".equalsIgnoreCase(tag)) {
            isControlLoadConfigured = true;
        }
        return isControlLoadConfigured;
    }
    // Method for Load Event For MainViewquestioncontroller
    public void handleMainViewLoadevent() {

    }
}

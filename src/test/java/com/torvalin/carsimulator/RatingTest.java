/*
 * Checks the rating cards across repeated launches in one test: the inline card, the slide-in card
 * from the second launch, the thank-you card with its store and later buttons, the alert after a
 * low rating and the feedback web view it opens. Every launch in a test runs on the same
 * application, so what one visit records is seen by the next. Ratings are set by touching a bar at
 * a share of its width, and waits let the cards' timed changes happen.
 */
package com.torvalin.carsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating cards, the thank-you card, the feedback alert and the feedback web view. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.torvalin.carsimulator";

    private MainActivity activity;

    private void launch() {
        activity = Phone.start(null).get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A finger on the rating bar, at the given share of its width. */
    private void rate(int bar, float share) {
        View ratingBar = activity.findViewById(bar);
        Phone.touch(ratingBar, MotionEvent.ACTION_DOWN, ratingBar.getWidth() * share, 10);
        Phone.touch(ratingBar, MotionEvent.ACTION_UP, ratingBar.getWidth() * share, 10);
    }

    @Test
    public void feedbackCardShowsUntilRatedAndTheSlideInCardFromTheSecondVisitOn() {
        // On the first visit only the inline card shows, and even after 1.5 s the slide-in card
        // stays gone.
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.FEEDBACKVIEW));
        Phone.wait(1_500);
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW2));

        // On the second visit the slide-in card and IMAGE_VIEW25 show within 800 ms while sliding.
        // After 500 ms more the slide has ended and its animation is cleared.
        launch();
        Phone.wait(800);
        assertEquals(View.VISIBLE, visibility(R.id.FEEDBACKVIEW2));
        assertEquals(View.VISIBLE, visibility(R.id.IMAGE_VIEW25));
        assertNotNull(activity.findViewById(R.id.FEEDBACKVIEW2).getAnimation());
        Phone.wait(500);
        assertNull(activity.findViewById(R.id.FEEDBACKVIEW2).getAnimation());
    }

    @Test
    public void highRatingThanksAndTheStoreButtonOpensTheStorePage() {
        launch();
        // A high rating changes the screen in two steps. After 800 ms the thank-you card replaces
        // the inline card with the store button still hidden. After another 800 ms the thank-you
        // image is gone and the text, store button, Later and animation_view5 are shown.
        rate(R.id.ratingBar, 0.95f);
        Phone.wait(800);
        assertEquals(View.VISIBLE, visibility(R.id.RATING));
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW));
        assertEquals(View.GONE, visibility(R.id.GoToPlayStore));
        Phone.wait(800);
        assertEquals(View.GONE, visibility(R.id.ThankYouImage));
        for (int id : new int[] {R.id.RatingText, R.id.GoToPlayStore, R.id.Later, R.id.animation_view5}) {
            assertEquals(View.VISIBLE, visibility(id));
        }

        // The store button opens STORE_PAGE with ACTION_VIEW and closes the card. Later launches
        // no longer show the inline card.
        activity.findViewById(R.id.GoToPlayStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE_PAGE), store.getData());
        assertEquals(View.GONE, visibility(R.id.RATING));
        launch();
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW));
    }

    @Test
    public void laterHidesTheThankYouCardAndTheRatingCardsStayHidden() {
        launch();
        // Launching twice brings up the slide-in card. A touch at 0.7 on its bar counts as high,
        // because it leads to Later.
        launch();
        Phone.wait(1_500);
        rate(R.id.ratingBar2, 0.7f);
        Phone.wait(1_600);
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW2));
        assertEquals(View.VISIBLE, visibility(R.id.Later));

        // Later hides the thank-you card and IMAGE_VIEW25, and a third launch shows neither rating
        // card.
        activity.findViewById(R.id.Later).performClick();
        assertEquals(View.GONE, visibility(R.id.RATING));
        assertEquals(View.GONE, visibility(R.id.IMAGE_VIEW25));
        launch();
        Phone.wait(1_500);
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW));
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW2));
    }

    /**
     * The rating is followed by 800 ms for the alert to appear, and the newest alert is returned.
     */
    private AlertDialog lowRating(float share) {
        rate(R.id.ratingBar, share);
        Phone.wait(800);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void lowRatingAsksForFeedbackAndGoOpensTheFeedbackScreen() {
        launch();
        // At 0.5 the rating counts as low: both cards hide and the alert asks for feedback. Not
        // now leaves the Car screen in place.
        AlertDialog alert = lowRating(0.5f);
        assertEquals(View.GONE, visibility(R.id.FEEDBACKVIEW));
        assertEquals(View.GONE, visibility(R.id.IMAGE_VIEW25));
        assertEquals(activity.getString(R.string.feedback), shadowOf(alert).getMessage().toString());
        assertEquals("Not now", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof Car);

        // Go replaces Car with Webview and adds one back stack entry, so back can return to the
        // car.
        alert = lowRating(0.1f);
        assertEquals("Go", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof Webview);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void feedbackScreenShowsTheStorePageAndBackReturnsToTheWorkingCar() {
        launch();
        // Kept so that after going back the car's view can be checked to be the same object, not a
        // rebuilt one.
        View car = activity.findViewById(R.id.MAIN_VIEW_question);
        lowRating(0.1f).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        WebView page = activity.findViewById(R.id.WEB_VIEW);
        // The feedback web view loads the same address as STORE_PAGE.
        assertEquals(STORE_PAGE, shadowOf(page).getLastLoadedUrl());

        // A phone's back key pops the screens first; Robolectric's activity only finishes.
        activity.getFragmentManager().popBackStackImmediate();
        Phone.settle();
        // The car screen returns with its old view and still answers the key.
        assertSame(car, activity.findViewById(R.id.MAIN_VIEW_question));
        Phone.tap(activity.findViewById(R.id.IMAGE_VIEW_Key));
        assertEquals(activity.getString(R.string.car_unlocked), ShadowToast.getTextOfLatestToast());
    }
}

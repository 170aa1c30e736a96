/*
 * Launching with no car extra puts the Car fragment in the content area and plays vroom. A single
 * tap on the key then selects it and toasts car_unlocked.
 */
package com.torvalin.carsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheCarScreenAndTheKeyUnlocksTheCar() {
        MainActivity activity = Phone.start(null).get();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof Car);
        assertTrue(Phone.sound(R.raw.vroom).isPlaying());

        View key = activity.findViewById(R.id.IMAGE_VIEW_Key);
        Phone.tap(key);
        assertTrue(key.isSelected());
        assertEquals(activity.getString(R.string.car_unlocked), ShadowToast.getTextOfLatestToast());
    }
}

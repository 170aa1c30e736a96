package com.torvalin.carsimulator;

import android.os.Bundle;

import com.configureit.screennavigation.CITCoreActivity;

/**
 * The app's start: shows the car screen for the car the user picked, "1" to "4", which comes as
 * the launching Intent's extra "car".
 */
public class MainActivity extends CITCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String car = getIntent().getStringExtra("car");
        if (car != null) {
            saveSessionValue(this, "car", car, false);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, getFragmentFromLayout("car")).commit();
        }
    }
}

package com.hiddenbrains.lib.uicontrols;

import android.view.View;

/**
 * Stand-in for the app-builder framework's control wrapper, which no registry serves: one view of
 * a screen's layout.
 */
public class CITControl {

    private final View view;

    public CITControl(View view) {
        this.view = view;
    }

    public Object getControlAsObject() {
        return view;
    }
}

package com.facebook.appevents;

import android.content.Context;

/**
 * Plain stand-in for Facebook's event logger: the real SDK makes no logger without a Facebook app
 * id, an account this project doesn't have. It logs nothing.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}

package com.hiddenbrains.lib.utils.common;

/**
 * Stand-in for the app-builder framework's tags, which no registry serves: where a value is read
 * from, and which property of a control is changed.
 */
public class ConfigTags {

    public enum SOURCE_TYPE {
        /** A session value, saved through CITCoreActivity.saveSessionValue. */
        SESSION,
        /** A value of the parameters last handed to the screen through setInputParams. */
        RESPONSE
    }

    public enum PROPERTY_TYPE {
        /** "1" hides the control, "0" shows it. */
        HIDDEN
    }
}

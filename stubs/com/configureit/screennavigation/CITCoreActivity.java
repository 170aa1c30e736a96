package com.configureit.screennavigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.configureit.citapp.BaseFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the app-builder framework's activity, which no registry serves. It holds the
 * session: values saved to keep last across launches in the app's preferences, the others for this
 * run of the app only. It also finds the screen that shows a layout.
 */
public class CITCoreActivity extends Activity {

    /** This run's session values, one map for each running app. */
    private static final Map<Context, Map<String, String>> RUN_SESSIONS = new WeakHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveSessionValue(this, "language", Locale.getDefault().getLanguage(), false);
    }

    public static void saveSessionValue(Activity activity, String key, String value, boolean keep) {
        if (keep) {
            keptSession(activity).edit().putString(key, value).apply();
        }
        runSession(activity).put(key, value);
    }

    /** The session value saved under key, "" when there is none. */
    public String getSessionValue(String key) {
        String value = runSession(this).get(key);
        return value != null ? value : keptSession(this).getString(key, "");
    }

    public void removeSessionValue(String key) {
        runSession(this).remove(key);
        keptSession(this).edit().remove(key).apply();
    }

    /** The screen of the app's package named after the layout: "car" is the screen class Car. */
    public BaseFragment getFragmentFromLayout(String layout) {
        String screen = getPackageName() + "." + Character.toUpperCase(layout.charAt(0)) + layout.substring(1);
        try {
            return (BaseFragment) Class.forName(screen).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No screen for layout " + layout, e);
        }
    }

    private static Map<String, String> runSession(Context context) {
        return RUN_SESSIONS.computeIfAbsent(context.getApplicationContext(), app -> new HashMap<>());
    }

    private static SharedPreferences keptSession(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }
}

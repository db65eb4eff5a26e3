/*
 * Lazily created single instance over a private preferences file, opened with the application
 * context from AppController. It stores how many times something was displayed and the last exit
 * time. Writes use apply(), which updates memory at once and saves to disk in the background.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import timeline.app.AppController;

/**
 * Single shared wrapper around the "BralaNia" preferences file.
 */
public class GoooSharedPrefs {

    /**
     * The file name is shared with anything else that opens "BralaNia".
     */
    private static final String PREFERENCES_NAME = "BralaNia";
    private static final String NUMBER_OF_DISPLAYS = "number_of_displays";
    private static final String TIME_OF_EXIT = "time_of_exit";

    private SharedPreferences sharedpreferences;
    private static GoooSharedPrefs prefs;

    private GoooSharedPrefs(Context context) {
        sharedpreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static GoooSharedPrefs getPreferences() {
        // The first call creates the instance, so AppController must already exist; creation is
        // not synchronized.
        if (prefs == null) {
            prefs = new GoooSharedPrefs(AppController.getInstance().getApplicationContext());
        }
        return prefs;
    }

    public int getNumberOfDisplays() {
        // 0 until a display has been counted.
        return sharedpreferences.getInt(NUMBER_OF_DISPLAYS, 0);
    }

    public void setNumberOfDisplays(int noOfDisplays) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(NUMBER_OF_DISPLAYS, noOfDisplays);
        editor.apply();
    }

    public void setLastTimeOfExit(long time) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(TIME_OF_EXIT, time);
        editor.apply();
    }

    public long getLastTimeOfExit() {
        // Returns -1 when no exit time has been saved.
        return sharedpreferences.getLong(TIME_OF_EXIT, -1);
    }

    /**
     * Removes every key in this file, so the display count is 0 and the exit time -1 again.
     */
    public void clear() {
        // Clearing goes through the same apply() path, so reads right after it already see the
        // defaults.
        sharedpreferences.edit().clear().apply();
    }
}

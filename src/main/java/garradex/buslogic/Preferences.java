/*
 * Static helpers that write and read string, int and boolean values in a SharedPreferences
 * instance supplied by the caller. Each save or remove opens an editor, makes one change and calls
 * apply(), which writes to disk asynchronously but updates the in-memory values at once, so a read
 * right afterwards on the same object sees the change. Each getter checks contains() first and
 * falls back to "", 0 or false when the key is absent.
 */
package garradex.buslogic;

import android.content.SharedPreferences;

public class Preferences {
    public static final String PREF_FILE = "DEMO_PREFS";

    public static void saveString(SharedPreferences pref, String key, String value) {
        SharedPreferences.Editor edit;
        edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(SharedPreferences pref, String key) {
        String obtained;
        // contains() only guards against absence; a key stored under another type still reaches
        // getString and throws ClassCastException.
        if (pref.contains(key)) { obtained = pref.getString(key, "");}
        else {obtained =  "";}
        return obtained;
    }

    public static void saveInt(SharedPreferences pref, String key, int value) {
        SharedPreferences.Editor edit;
        edit = pref.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(SharedPreferences pref, String key) {
        int obtained;
        if (pref.contains(key)) { obtained = pref.getInt(key, 0);}
        else {obtained =  0;}
        return obtained;
    }

    public static void saveBoolean(SharedPreferences pref, String key, boolean value) {
        SharedPreferences.Editor edit;
        edit = pref.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(SharedPreferences pref, String key) {
        boolean obtained = false;
        if (pref.contains(key)) { obtained = pref.getBoolean(key, false);}
        return obtained;
    }

    public static void removePref(SharedPreferences pref, String key){
        SharedPreferences.Editor edit;
        edit = pref.edit();
        edit.remove(key);
        edit.apply();
    }

}

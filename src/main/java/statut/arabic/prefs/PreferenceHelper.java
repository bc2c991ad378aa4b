/*
 * Wraps the private SharedPreferences file "savehistory". One editor made in the constructor is
 * reused for every write, and each put or remove is applied at once. Reads return -1 or "" for a
 * missing key.
 */
package statut.arabic.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("savehistory",
                Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.editor.apply();
    }

    public int getInt(String key) {
        // A missing key reads as -1, which QuoteDatabase treats as no saved version.
        return this.prefs.getInt(key, -1);
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public void removeKey(String key) {
        this.editor.remove(key);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the change.
        this.editor.apply();
    }

    public void putInt(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.apply();
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.apply();
    }
}

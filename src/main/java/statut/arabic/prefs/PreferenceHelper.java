package statut.arabic.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "savehistory" preferences. Missing ints read as -1 and missing strings as "".
 */
public class PreferenceHelper {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceHelper(Context Context) {
        this.context = Context;
        this.prefs = context.getSharedPreferences("savehistory",
                Context.MODE_PRIVATE);
        // One editor is reused for every write. apply() saves asynchronously.
        this.editor = this.prefs.edit();
        this.editor.apply();
    }

    /**
     * Throws ClassCastException if the key holds a non-int value.
     */
    public int getInt(String str) {
        return this.prefs.getInt(str, -1);
    }

    public String getString(String str) {
        return this.prefs.getString(str, "");
    }

    public void removeKey(String str) {
        this.editor.remove(str);
        this.editor.apply();
    }

    public void putInt(String str, int val) {
        this.editor.putInt(str, val);
        this.editor.apply();
    }

    public void putString(String str, String val) {
        this.editor.putString(str, val);
        this.editor.apply();
    }
}

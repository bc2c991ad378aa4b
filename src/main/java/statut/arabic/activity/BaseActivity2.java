/*
 * Template for the app's screens. Subclasses supply only a layout id and can add view setup in
 * initViews.
 */
package statut.arabic.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import statut.arabic.prefs.PreferenceHelper;

/**
 * Base of the app's screens: sets the layout from getLayoutResId, then calls initViews.
 */
public abstract class BaseActivity2 extends Activity {
    protected Context context;
    protected PreferenceHelper preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and preferences are set before setContentView and initViews, so a subclass's
        // initViews can rely on both.
        context = this;
        preferences = new PreferenceHelper(this);
        setContentView(getLayoutResId());
        initViews();
    }

    protected abstract int getLayoutResId();

    /**
     * Empty by default. Overriders should call super, as MainActivity does.
     */
    protected void initViews() {
    }
}

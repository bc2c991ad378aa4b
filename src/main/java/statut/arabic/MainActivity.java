/*
 * Start screen: BaseActivity2 inflates the main layout and then calls initViews. That opens the
 * quote database once and gives each of three buttons a listener that starts its own screen.
 */
package statut.arabic;

import android.content.Intent;
import android.view.View;

import com.statut.arabic.R;

import statut.arabic.activity.BaseActivity2;
import statut.arabic.activity.FavouriteList;
import statut.arabic.activity.QuoteList;
import statut.arabic.activity.SearchActivity;
import statut.arabic.database.QuoteDatabase;

/**
 * The start screen: opens all quotes, favourites and search.
 */
public class MainActivity extends BaseActivity2 {

    @Override
    protected int getLayoutResId() {
        return R.layout.main;
    }

    @Override
    protected void initViews() {
        // Keep the super call so that any setup a base class adds to initViews still runs.
        super.initViews();
        // On first launch this copies the bundled database into the app's folder and opens it.
        QuoteDatabase.getInstance(getApplicationContext());
        opensOnClick(R.id.main_all_quotes, QuoteList.class);
        opensOnClick(R.id.main_favourites, FavouriteList.class);
        opensOnClick(R.id.main_search, SearchActivity.class);
    }

    /**
     * Uses the context field that BaseActivity2.onCreate sets before initViews runs, so this must
     * not be called earlier.
     */
    private void opensOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, screen));
            }
        });
    }
}

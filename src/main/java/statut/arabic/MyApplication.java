/*
 * Application object shared by the whole process. onCreate reads the installed versionCode,
 * databaseChecked records the database check, and the two ad methods pass straight through to
 * AdNetwork.
 */
package statut.arabic;

import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import ads.AdNetwork;

/**
 * Holds the process-wide state that QuoteDatabase reads, and the hooks for the ad network.
 */
public class MyApplication extends Application {
    /**
     * The app's own versionCode; a newer one than the stored lastVersion copies the database again.
     */
    public int versionCode;
    /**
     * Set by QuoteDatabase once the bundled database has been checked in this process.
     */
    public Boolean databaseChecked = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the package lookup fails, the exception is swallowed and versionCode keeps its
            // default of 0.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public void showAd(LinearLayout adView) {
        // The LinearLayout is passed on as a plain ViewGroup, so any container layout would also
        // work there.
        AdNetwork.showBanner(adView);
    }

    /**
     * Called after a quote is opened from a list: the interstitial ad's hook.
     */
    public void onQuoteOpened() {
        AdNetwork.showInterstitial(this);
    }
}

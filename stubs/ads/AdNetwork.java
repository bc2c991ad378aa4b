/*
 * Static calls that MyApplication uses for banner and interstitial ads; the private constructor
 * prevents instances.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network's SDK, which is not rebuilt here: it loads and shows no ads. The
 * banner's container is hidden and the interstitial shown after a quote is opened does nothing.
 */
public final class AdNetwork {

    private AdNetwork() {
    }

    public static void showBanner(ViewGroup container) {
        container.setVisibility(View.GONE);
    }

    public static void showInterstitial(Context context) {
    }
}

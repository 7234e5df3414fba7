// Stand-in for the ad SDK's loader (not rebuilt here): what the ad adapter calls to set up and load ads.
package scarloader;

import android.content.Context;

import java.util.List;

import scarads.AdRequest;

public interface AdLoader {
    void initialize(Context context, boolean testMode, LoadListener listener);

    void loadAd(Context context, String placementId, AdRequest request, LoadListener listener);

    void loadAds(Context context, List loads, LoadListener listener);
}

/*
 * Base for ad adapters that passes initialization and loading to the AdLoader in a, and shows ads
 * kept in b by placement id. e looks up the placement and reports a missing ad to the listener d.
 * Otherwise it records the ad in c and hands l_2.a a Runnable that shows it.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import scarads.AdRequest;
import scarads.AdWrapper;
import scarloader.AdLoader;
import scarloader.LoadListener;

public abstract class k_2 implements f_2 {
    protected d_2 d;
    /**
     * The constructor sets only d, so a must be assigned before any of the a, b or c calls, which
     * dereference it.
     */
    protected AdLoader a;

    protected AdWrapper c;

    protected Map<String, AdWrapper> b = new ConcurrentHashMap<>();

    public k_2(d_2 listener){
        this.d = listener;
    }

    @Override
    public void a(Context context, boolean testMode, LoadListener loadListener) {
        a.initialize(context, testMode, loadListener);
    }

    @Override
    public void b(Context context, String placementId, AdRequest request, LoadListener loadListener) {
        a.loadAd(context, placementId, request, loadListener);
    }

    @Override
    public void c(final Context context, final List loads, final LoadListener listener) {
        this.a.loadAds(context, loads, listener);
    }

    @Override
    public void e(final Activity activity, String gameId, String placementId) {
        final AdWrapper ad = b.get(placementId);
        // Report an error when no ad is loaded for the placement.
        if (ad == null) {
            d.handleError(b_2
                    .f(
                            placementId,
                            gameId,
                            "Could not find ad for placement '" + placementId + "'.")

            );
            return;
        }
        // The Runnable shows this call's ad, even when a later call to e replaces c before it runs.
        c = ad;
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.show(activity);
            }
        });
    }

}

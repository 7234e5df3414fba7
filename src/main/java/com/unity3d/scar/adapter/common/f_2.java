/*
 * Adapter interface in which every method takes the Context or Activity it acts in, and three of
 * them also take a LoadListener.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import scarads.AdRequest;
import scarloader.LoadListener;

/**
 * The ad adapter: a initializes, b loads one ad, c loads many, e shows one by placement.
 */
public interface f_2 {
    void a(Context context, boolean testMode, LoadListener loadListener);

    void b(Context context, String placementId, AdRequest request, LoadListener loadListener);

    void c(Context context, List loads, LoadListener listener);

    void e(Activity activity, String gameId, String placementId);
}

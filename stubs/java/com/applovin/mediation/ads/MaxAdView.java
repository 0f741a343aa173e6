// Stand-in for AppLovin MAX's banner view (an ad service, not rebuilt here): a solid placeholder.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class MaxAdView extends View {

    public final String adUnitId;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    /**
     * The loaded placeholder is a solid blue bar.
     */
    public void loadAd() {
        // Makes no request, unlike MAX, which fetches a banner.
        setBackgroundColor(Color.rgb(33, 150, 243));
    }
}

// Stand-in for AppLovin MAX's ad (an ad service, not rebuilt here).
package com.applovin.mediation;

public class MaxAd {
}

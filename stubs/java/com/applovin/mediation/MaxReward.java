// Stand-in for AppLovin MAX's reward (an ad service, not rebuilt here).
package com.applovin.mediation;

public class MaxReward {
}

package com.game.good.common;

/**
 * Stand-in for the ad service (banner and interstitial), which is not rebuilt here: it shows no
 * ad.
 */
public class AdManager {
	public void setShowBanner(boolean show) {
	}

	public void loadInterstitial() {
	}

	public void showInterstitial() {
	}
}

package com.game.good.common;

/**
 * Stand-in for the ad service (banner and interstitial), which is not rebuilt here: it shows no
 * ad and only keeps what the game asked for.
 */
public class AdManager {
	boolean showBanner;
	boolean interstitialLoaded;

	public void setShowBanner(boolean show) {
		showBanner = show;
	}

	public boolean isShowBanner() {
		return showBanner;
	}

	public void loadInterstitial() {
		interstitialLoaded = true;
	}

	/**
	 * A loaded interstitial is used up; no ad is shown.
	 */
	public void showInterstitial() {
		interstitialLoaded = false;
	}
}

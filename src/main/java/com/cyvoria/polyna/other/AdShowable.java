package com.cyvoria.polyna.other;

/**
 * Callers reach ads only through these three methods.
 */
public interface AdShowable {
	/**
	 * Init ads component.
	 */
	public void initAds(Runnable runAfterPrepaired);
	/**
	 * @return true if network is connected, false otherwise.
	 */
	public boolean isNetworkConnected();
	/**
	 * Show a video ad.
	 */
	public void showVideoAd();
}

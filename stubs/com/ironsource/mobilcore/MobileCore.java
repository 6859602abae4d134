/*
 * Plain stand-in for the ad service: it is not rebuilt here and shows no ad. init() reports the
 * unit as ready to the listener Setting registers; showOfferWall() only logs, as no ad exists.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {

	public enum AD_UNITS {
		OFFERWALL
	}

	static OnReadyListener offerwallReadyListener;

	public static void setOfferwallReadyListener(OnReadyListener listener) {
		offerwallReadyListener = listener;
	}

	public static void init(Activity activity, AD_UNITS adUnit) {
		if (offerwallReadyListener != null) {
			offerwallReadyListener.onReady(adUnit);
		}
	}

	public static void showOfferWall(Activity activity) {
		Log.i("MobileCore", "ad service stand-in: no ad to show");
	}
}

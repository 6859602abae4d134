/*
 * Stand-in for the ad service's ready callback (an ad service is not rebuilt here); see MobileCore.
 */
package com.ironsource.mobilcore;

public interface OnReadyListener {

	void onReady(MobileCore.AD_UNITS adUnit);
}

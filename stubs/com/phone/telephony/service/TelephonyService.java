/*
 * Plain stand-in for the device's hidden telephony interface, which TelephonyManager's hidden
 * getITelephony() hands out on a phone. The device's service is not rebuilt here: under
 * Robolectric getITelephony() returns null, and the callers' fallbacks run.
 */
package com.phone.telephony.service;

public interface TelephonyService {

	boolean endCall();

	void answerRingingCall();

	void acceptCall();
}

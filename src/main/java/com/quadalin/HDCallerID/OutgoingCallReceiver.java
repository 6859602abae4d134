package com.quadalin.HDCallerID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quadalin.HDCallerID.util.DateFormatter;

/**
 * Receives the call broadcasts: a new outgoing call opens OutgoingScreen, a ringing phone opens
 * the incoming call screen (MainActivity, which checks its own setting), and idle ends both.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	/** True from a new outgoing call until the phone goes idle again. */
	public static boolean callActive = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			callActive = true;
			// The outgoing screen is on unless the user turned it off.
			if (context.getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE)
					.getBoolean(PrefsHelper.outgoingScreen, true)) {
				Intent screen = new Intent(context, OutgoingScreen.class);
				screen.putExtra("number", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
				screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(screen);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				Intent screen = new Intent(context, MainActivity.class);
				screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(screen);
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				callActive = false;
				if (DateFormatter.lastScreen != null) {
					DateFormatter.lastScreen.finish();
					DateFormatter.lastScreen = null;
				}
			}
		}
	}
}

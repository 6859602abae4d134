/*
 * Holds the keys and typed accessors for the app's private preferences file named by holderName.
 * Other classes also open that file directly, using these keys. Each method opens the file afresh,
 * so no instance or setup is needed. The limit setters write the enabled flag and the minute value
 * in one commit, so the two are always saved together.
 */
package com.quadalin.HDCallerID;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

	public final static String holderName = "HdCallerId";
	public final static String incomingScreen = "incoming_screen";
	public final static String outgoingScreen = "outgoing_screen";
	
	public final static String messageScreen = "message_screen";

	
	public final static String missedScreen = "missed_screen";
	public final static String defaultImageID = "default_image_id";
	public final static String outgoingLimit = "outgoing_limit";
	public final static String incomingLimit = "incoming_limit";
	public final static String isIncomingLimitEnable = "is_incoming_enable";
	public final static String isOutgoingLimitEnable = "is_outgoing_enable";
	
	public static boolean isIncomingScreenOn(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		// The incoming screen counts as on until something stores false under this key.
		return prefs.getBoolean(incomingScreen, true);
	}
	
	public static int getDefaultImageId(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		// Falls back to the first bundled default picture when no choice has been saved.
		return prefs.getInt(defaultImageID, R.drawable.defalt_img1);
	}
	
	public static int getIncomingLimit(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		// Returns 0 when no limit has been saved; the settings screen then shows it as "0 min".
		return prefs.getInt(incomingLimit, 0);
	}
	
	public static int getOutgoingLimit(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		return prefs.getInt(outgoingLimit, 0);
	}
	
	public static void setIncomingLimit(Context context,boolean isEnable,int limit){
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isIncomingLimitEnable, isEnable);
		editor.putInt(incomingLimit, limit);
		// commit writes synchronously, so the new pair is on disk before the method returns to the
		// caller's thread.
		editor.commit();
	}
	
	public static void setOutgoingLimit(Context context,boolean isEnable,int limit){
		
		SharedPreferences prefs = context.getSharedPreferences(holderName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isOutgoingLimitEnable, isEnable);
		editor.putInt(outgoingLimit, limit);
		editor.commit();
	}
}

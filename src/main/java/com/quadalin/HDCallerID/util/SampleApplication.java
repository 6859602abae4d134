/*
 * Runs once when the process starts. It loads three typefaces from assets and prepares a keyguard
 * lock. The fonts are then served through getters, and the keyguard can be disabled through a
 * static method.
 */
package com.quadalin.HDCallerID.util;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Typeface;

public class SampleApplication extends Application {
	Typeface primaryFont;
	Typeface secondaryFont;
	Typeface headerFont;
	protected static KeyguardManager keyguardManager;
	protected static KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate() {
		super.onCreate();

		// Load font
		primaryFont = Typeface.createFromAsset(getAssets(), "r1.ttf");
		secondaryFont = Typeface.createFromAsset(getAssets(), "r2.ttf");
		headerFont = Typeface.createFromAsset(getAssets(), "h1.otf");

		// Prepare keyguard lock
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The lock is kept in a static field, so `disableKeyguard` works only after `onCreate` has
		// run; before that `keyguardLock` is null.
		keyguardLock = keyguardManager.newKeyguardLock("keyguard");

	}

	public final Typeface getPrimaryFont() {
		return primaryFont;
	}
	
	public static void disableKeyguard(){
		keyguardLock.disableKeyguard();
	}
	public final Typeface getSecondaryFont() {
		return secondaryFont;
	}
	public final Typeface getHeaderFont() {
		return headerFont;
	}

}

package com.quadalin.HDCallerID;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.telephony.service.TelephonyService;
import com.quadalin.HDCallerID.util.CallerDatabase;

import java.lang.reflect.Method;

/**
 * Base of every screen: window settings for showing over the lock screen, and the call and
 * caller helpers the call screens share.
 */
public class BaseActivity extends FragmentActivity
{

	/**
	 * Lets the screen show over the lock screen and turns the display on.
	 */
	protected void applyWindowSettings()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/**
	 * Lets a non-secure keyguard go, so that whatever opens next is not held behind it.
	 */
	protected void unlockScreen()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Ends the current call through the hidden getITelephony method, reached by reflection. Any
	 * failure (missing method, denied access, a failed cast) is caught and logged, and the call
	 * simply continues.
	 */
	void endCall()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try
		{
			Class<?> c = Class.forName(tm.getClass().getName());
			// getDeclaredMethod searches only the exact runtime class of tm and not its
			// superclasses.
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			TelephonyService telephonyService = (TelephonyService) m.invoke(tm); // Get the internal telephony class
			telephonyService.endCall();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the caller's contact name ("Unknown" when none) and photo: the one saved in
	 * CallerDatabase, else the chosen default image.
	 */
	void showCaller(String number, TextView nameView, ImageView photoView)
	{
		String contactName = null;
		Uri name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor contactLookup = getContentResolver().query(name, null, null, null, null);
		if(contactLookup.moveToFirst())
		{
			contactName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		contactLookup.close();
		nameView.setText(contactName == null || contactName.equals("") ? "Unknown" : contactName);

		Bitmap photo = new CallerDatabase(this).getPhoto(number);
		if(photo != null)
		{
			photoView.setImageBitmap(photo);
		}
		else
		{
			photoView.setImageResource(PrefsHelper.getDefaultImageId(this));
		}
	}
}

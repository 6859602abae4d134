/*
 * Shows a full-screen overlay window for a phone call and drives it from call-state changes.
 * onCreate registers CallStateListener with the TelephonyManager. When the phone rings, the
 * listener waits 300 ms, then inflates the call_screen layout, adds it through the WindowManager
 * and fills in the caller's contact name, number, stored photo and fonts. Going off-hook switches
 * the overlay to the in-call buttons and starts timerTask, which redraws the elapsed time each
 * second. Going idle removes the overlay, stops the timer and the recorder, may open the
 * missed-call screen, and finishes the activity, while onClick serves the overlay's buttons
 * through the view fields filled during ringing.
 */
package com.quadalin.HDCallerID;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.phone.telephony.service.TelephonyService;
import com.common.ToastHelper;
import com.quadalin.HDCallerID.util.CallerDatabase;
import com.quadalin.HDCallerID.util.DateFormatter;
import com.quadalin.HDCallerID.util.SampleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A page overlay used to display information about incoming and ongoing calls.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must pass this same
	 * listener instance or the registration stays alive.
	 */
	TelephonyManager telephonyManager;
	CallStateListener callStateListener;
	WindowManager windowManager;
	LayoutInflater layoutInflater;
	/**
	 * Non-null only while the overlay is attached: set by the ringing handler and cleared by
	 * hideCallScreen, so the off-hook branch uses it to tell whether an overlay exists.
	 */
	View callScreenView;
	/**
	 * These view fields are assigned only when the overlay is inflated; until then they are null,
	 * so onClick and the off-hook branch rely on the overlay having been built first.
	 */
	TextView callerNameView, callerNumberView, callTimeView, addContactTitle, addNoteTitle;
	TextView callStatusView;
	ImageButton answerButton, rejectButton, endCallButton, openOptionButton, closeOptionButton;
	ImageButton addContactButton, recordButton, openNotepadButton, muteButton, speakerButton, saveNoteButton;
	ImageView profileImage;
	EditText nameArea, notepadArea;
	View optionOpenerView, openerExtendedView, notepadView, addContactView;
	/**
	 * Created when the overlay is built, to load the photo, and created again when a note is
	 * saved.
	 */
	CallerDatabase callerDatabase;
	AudioRecorder recorder;
	/**
	 * Call length in milliseconds after which timerTask ends the call, computed once in onCreate
	 * from a limit in minutes.
	 */
	int autoEndMillis;

	/**
	 * Replaced on each state change that carries a non-empty number, otherwise kept, so the idle
	 * branch still sees the number captured while ringing.
	 */
	ContactInfo callerInfo;

	/**
	 * Uptime clock reading taken when the call goes off-hook; the elapsed time is measured against
	 * the same clock.
	 */
	long callStartTime = 0;
	/**
	 * Toggle state for the mute and speaker buttons; each tap flips the flag and then pushes it to
	 * AudioManager.
	 */
	boolean muted = false;
	boolean speakerOn = false;
	/**
	 * Makes the missed-call handling run once per ring; it is reset when a new ring starts.
	 */
	boolean endHandled = false;
	/**
	 * When false, timerTask only shows the elapsed time and never ends the call.
	 */
	boolean incomingEnabled = false;

	/**
	 * Exists to schedule timerTask; the no-argument constructor binds it to the looper of the
	 * thread that creates the activity, so the timer runs on that thread.
	 */
	final Handler timerHandler = new Handler()
	{
		@Override
		public final void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * Each run updates the call time and schedules the next run 1000 ms after its own start. With
	 * a 60000 ms limit and the limit enabled, a run at elapsed 60001 calls endCall and returns
	 * without rescheduling, which stops the timer.
	 */
	Runnable timerTask = new Runnable()
	{
		@Override
		public final void run()
		{
			long now = SystemClock.uptimeMillis();
			long nextTime = now + 1000;

			long elapsed = now - callStartTime;
			if(callTimeView != null)
			{
				if(incomingEnabled && elapsed > autoEndMillis)
				{
					// time limit reached: end the call and stop the timer
					endCall();
					return;
				}
				else
				{
					DateFormatter.screenShown = true;
					callTimeView.setText(DateFormatter.formatElapsed(elapsed));
				}
			}

			// Rescheduling here, not inside the text branch, keeps the timer alive even before the
			// time view exists.
			timerHandler.postAtTime(this, nextTime);
		}
	};

	/**
	 * True from the ringing state until off-hook; if it is still true when the phone goes idle,
	 * the call was never picked up.
	 */
	boolean ringing = false;

	@Override
	protected void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.activity_main);

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		callStateListener = new CallStateListener(this);
		// The listener starts receiving call-state callbacks from this point on.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		recorder = new AudioRecorder(this);

		SharedPreferences prefs = getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE);
		incomingEnabled = prefs.getBoolean(PrefsHelper.isIncomingLimitEnable, false);
		// The stored limit is in minutes: a limit of 3 gives 3 * 60 * 1000 = 180000 ms. The enable
		// flag and the limit are read only here, so changes made after the activity starts do not
		// apply to it.
		autoEndMillis = PrefsHelper.getIncomingLimit(this) * 60 * 1000;
		applyWindowSettings();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SampleApplication.disableKeyguard();
	}

	private void setMicMuted(boolean muted)
	{
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMicrophoneMute(muted);
	}

	private void setSpeakerOn(boolean onOff)
	{
		((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(onOff);
	}

	/**
	 * Resets microphone mute and speakerphone first, so the next call does not inherit them. Runs
	 * from the idle branch and from onDestroy; clearing the field makes a second call a no-op.
	 */
	private void hideCallScreen()
	{
		setMicMuted(false);
		setSpeakerOn(false);

		if(callScreenView != null)
		{
			try
			{
				// WindowManager throws if the view is not attached; the exception is swallowed so
				// the teardown can go on.
				windowManager.removeView(callScreenView);
			}
			catch(Exception e)
			{
			}

			callScreenView = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Takes the overlay window down and stops listening before the activity goes away, so
		// neither is left behind for later calls.
		hideCallScreen();
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void showToast(String message)
	{
		Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An internal telephony listener used to show the call overlay.
	 */
	final class CallStateListener extends PhoneStateListener
	{

		Context context;

		public CallStateListener(Context context)
		{
			this.context = context;
		}

		/**
		 * Acts as the state machine for the overlay: ringing builds it, off-hook switches it to
		 * in-call mode, and idle tears everything down and finishes the activity.
		 */
		@Override
		public final void onCallStateChanged(final int state, final String incomingNumber)
		{
			// An empty number keeps the earlier callerInfo, so the state changes after ringing
			// keep the caller found at ringing.
			if(!incomingNumber.equalsIgnoreCase(""))
			{
				callerInfo = new ContactInfo(incomingNumber);
			}

			switch(state)
			{
				case TelephonyManager.CALL_STATE_RINGING:
					ringing = true;
					// Clearing the flag lets this new ring produce its own missed-call screen.
					endHandled = false;
					// The overlay is built inside a Handler message delivered 300 ms later, on the
					// thread that created this Handler, rather than directly in the callback.
					new Handler()
					{
						@Override
						public final void handleMessage(final Message msg)
						{
							// A hidden number leaves no caller to show, like a missed call from one.
							if(callerInfo != null && PrefsHelper.isIncomingScreenOn(MainActivity.this))
							{
								// Inflating with a null parent is required because the view
								// becomes the root of its own window.
								callScreenView = layoutInflater.inflate(R.layout.call_screen, null);

								// Force the screen to turn on
								WindowManager.LayoutParams params =
										new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
																			WindowManager.LayoutParams.MATCH_PARENT,
																			WindowManager.LayoutParams.TYPE_PHONE,
																			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
																			PixelFormat.TRANSLUCENT);


								// A TYPE_PHONE window sits above other apps and needs the
								// system-alert-window permission; FLAG_TURN_SCREEN_ON wakes the
								// display when it is added.
								windowManager.addView(callScreenView, params);

								// These lookups fill the activity's fields, which the off-hook
								// branch and onClick later use.
								answerButton = (ImageButton) callScreenView.findViewById(R.id.answer_call);
								rejectButton = (ImageButton) callScreenView.findViewById(R.id.reject_call);
								endCallButton = (ImageButton) callScreenView.findViewById(R.id.call_end);

								callerNameView = (TextView) callScreenView.findViewById(R.id.caller_name);
								callStatusView = (TextView) callScreenView.findViewById(R.id.call_status);
								callerNumberView = (TextView) callScreenView.findViewById(R.id.caller_number);
								callTimeView = (TextView) callScreenView.findViewById(R.id.call_time);
								profileImage = (ImageView) callScreenView.findViewById(R.id.profileImage);
								optionOpenerView = callScreenView.findViewById(R.id.option_operner_view);
								openOptionButton = (ImageButton) callScreenView.findViewById(R.id.option_opener);
								closeOptionButton = (ImageButton) callScreenView.findViewById(R.id.option_closer);
								openerExtendedView = callScreenView.findViewById(R.id.opener_extended);
								notepadView = callScreenView.findViewById(R.id.notepad_view);
								addContactView = callScreenView.findViewById(R.id.addcontact_view);
								nameArea = (EditText) callScreenView.findViewById(R.id.name_area);
								addContactButton = (ImageButton) callScreenView.findViewById(R.id.add_contact);
								recordButton = (ImageButton) callScreenView.findViewById(R.id.record_call);
								openNotepadButton = (ImageButton) callScreenView.findViewById(R.id.open_notepad);
								speakerButton = (ImageButton) callScreenView.findViewById(R.id.open_spicker);
								muteButton = (ImageButton) callScreenView.findViewById(R.id.mute);
								saveNoteButton = (ImageButton) callScreenView.findViewById(R.id.save_note);
								notepadArea = (EditText) callScreenView.findViewById(R.id.notepad_area);
								addContactTitle = (TextView) callScreenView.findViewById(R.id.add_contact_title);
								addNoteTitle = (TextView) callScreenView.findViewById(R.id.add_note_title);

								// show contact name on UI
								Uri name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(callerInfo.getNumber()));
								if(name != null)
								{
									String contactName = null;
									// Looks up the number in the contacts; the first matching row
									// supplies the display name. With no row or an empty name the
									// caller is stored as "Unknown", the value the add-contact
									// button checks before it allows saving.
									Cursor contactLookup = getContentResolver().query(name, null, null, null, null);
									if(contactLookup.moveToFirst())
									{
										contactName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
									}
									contactLookup.close();

									if(contactName == null || contactName.equalsIgnoreCase(""))
									{
										callerInfo.setName("Unknown");
									}
									else
									{
										callerInfo.setName(contactName);
									}
									callerNameView.setText(callerInfo.getName());
								}

								// The overlay starts in ringing mode; the off-hook branch later
								// swaps the status text and buttons.
								callStatusView.setText("Calling.....");
								callerNumberView.setText(callerInfo.getNumber());

								// Every button routes to MainActivity.onClick, which tells them
								// apart by view id.
								answerButton.setOnClickListener(MainActivity.this);
								rejectButton.setOnClickListener(MainActivity.this);
								endCallButton.setOnClickListener(MainActivity.this);

								openOptionButton.setOnClickListener(MainActivity.this);
								closeOptionButton.setOnClickListener(MainActivity.this);
								addContactButton.setOnClickListener(MainActivity.this);
								recordButton.setOnClickListener(MainActivity.this);
								openNotepadButton.setOnClickListener(MainActivity.this);
								muteButton.setOnClickListener(MainActivity.this);
								speakerButton.setOnClickListener(MainActivity.this);
								saveNoteButton.setOnClickListener(MainActivity.this);
								callScreenView.findViewById(R.id.contact_save).setOnClickListener(MainActivity.this);

								callScreenView.findViewById(R.id.cancel_contact).setOnClickListener(MainActivity.this);
								callScreenView.findViewById(R.id.cancel_note).setOnClickListener(MainActivity.this);

								callerDatabase = new CallerDatabase(MainActivity.this);
								// A photo stored for the number takes priority; otherwise the
								// default image chosen in preferences is shown.
								Bitmap photo = callerDatabase.getPhoto(callerInfo.getNumber());
								if(photo != null)
								{
									// callers photo is saved in DB
									profileImage.setImageBitmap(photo);
								}
								else
								{
									// Load the default stock image
									profileImage.setImageResource(PrefsHelper.getDefaultImageId(MainActivity.this));
								}


								//Get fonts
								SampleApplication appState = ((SampleApplication)getApplication());
								// The name and time use the secondary font, and the number and
								// status use the primary font.
								callerNameView.setTypeface(appState.getSecondaryFont());
								callerNumberView.setTypeface(appState.getPrimaryFont());
								callStatusView.setTypeface(appState.getPrimaryFont());
								callTimeView.setTypeface(appState.getSecondaryFont());
								addContactTitle.setTypeface(appState.getSecondaryFont());
								addNoteTitle.setTypeface(appState.getSecondaryFont());
							}
							super.handleMessage(msg);
						}
					}.sendMessageDelayed(new Message(), 300);


					break;
				// Overlay removal and timer cancellation happen before the missed/ended split, so
				// they take place on both paths.
				case TelephonyManager.CALL_STATE_IDLE:
					OutgoingCallReceiver.callActive = false;

					// Call isn't active

					hideCallScreen();
					// Removes the pending timerTask run so the timer cannot tick or call endCall
					// after the call is over.
					timerHandler.removeCallbacks(timerTask);

					if(ringing && !endHandled)
					{
						// We rang before, this is an ended missed call
						// show the missed screen if settings say we should
						endHandled = true;
						if(callerInfo != null)
						{
							// The missed-call screen is on by default when the preference was
							// never set.
							if(getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE).getBoolean(PrefsHelper.missedScreen,true))
							{
								// The number is passed as the "number" extra for the screen that
								// is started.
								Intent activity = new Intent(MainActivity.this, MissedCallReceiver.class);
								activity.putExtra("number", callerInfo.getNumber());
								startActivity(activity);
							}
						}
						// Finishing and breaking here skips the recorder stop and unlockScreen
						// below; those run only when the call is not handled as missed.
						finish();
						break;
					}


					// call has been ended, if file is recording then stop recording
					try
					{
						// A failure while stopping the recorder is only logged, so the activity
						// still unlocks and finishes.
						if(recorder.recording)
						{
							recorder.stop();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					unlockScreen();
					finish();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Clearing the flag sends the next idle state down the normal call-ended path
					// instead of the missed-call path.
					ringing = false;
					// With the incoming screen off there is no overlay to update.
					if(callScreenView == null)
					{
						// The overlay is built only in the ringing handler, so an outgoing call
						// also arrives here with no view and stops at this point.
						break;
					}
					// call picked up: show the ongoing call state and start the timer
					callStatusView.setText("On Call");
					answerButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.GONE);
					endCallButton.setVisibility(View.VISIBLE);
					optionOpenerView.setVisibility(View.VISIBLE);
					// The start time is set before the first run, so the first tick shows zero
					// elapsed time; calling run directly draws at once and then schedules itself.
					callStartTime = SystemClock.uptimeMillis();
					timerTask.run();
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches on the id of the tapped overlay view.
		switch(view.getId())
		{
			case R.id.answer_call:
				// answer call
				try
				{
					// Reflection finds the hidden getITelephony method on the manager's runtime
					// class, makes it accessible and casts its result. Any failure on this path
					// falls through to the headset simulation below.
					TelephonyService telephonyService;
					TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					Class c = Class.forName(telephony.getClass().getName());
					Method m = c.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					telephonyService = (TelephonyService) m.invoke(telephony);
					telephonyService.answerRingingCall();
					telephonyService.acceptCall();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e("AutoAnswer", "Error trying to answer using telephony service.  Falling back to headset.");
					// Simulate a press of the headset button to pick up the call
					try
					{
						// The fallback sends ordered broadcasts in sequence: a headset plugged in,
						// a hook-button press and release, and a headset unplugged.
						Intent hooksNow = new Intent(Intent.ACTION_HEADSET_PLUG);
						hooksNow.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						hooksNow.putExtra("state", 1);
						hooksNow.putExtra("name", "Headset");
						sendOrderedBroadcast(hooksNow, null);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					try
					{
						Intent buttonDownNow = new Intent(Intent.ACTION_MEDIA_BUTTON);
						buttonDownNow.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
						sendOrderedBroadcast(buttonDownNow, "android.permission.CALL_PRIVILEGED");
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					Intent buttonUpNow = new Intent(Intent.ACTION_MEDIA_BUTTON);
					buttonUpNow.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
					sendOrderedBroadcast(buttonUpNow, "android.permission.CALL_PRIVILEGED");
					// Simulate headset unplug
					try
					{
						Intent hooksNow2 = new Intent(Intent.ACTION_HEADSET_PLUG);
						hooksNow2.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						hooksNow2.putExtra("state", 0);
						hooksNow2.putExtra("name", "Headset");
						sendOrderedBroadcast(hooksNow2, null);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				break;
			// Rejecting and ending both go through endCall.
			case R.id.reject_call:
				endCall();
				break;

			case R.id.call_end:
				endCall();
				break;
			// The options panel and its opener are shown alternately: opening one hides the other.
			case R.id.option_opener:
				openerExtendedView.setVisibility(View.VISIBLE);
				optionOpenerView.setVisibility(View.GONE);
				break;

			case R.id.option_closer:
				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;

			case R.id.add_contact:
				// Adding is refused when the name is set and is not "unknown" (in any case), which
				// matches the "Unknown" set during ringing. It is also refused while the notepad
				// is open, and each branch collapses the options panel.
				if(callerInfo.getName() != null && !callerInfo.getName().equalsIgnoreCase("unknown"))
				{
					showToast("contact is already exist..!!");
				}
				else if(notepadView.getVisibility() == View.VISIBLE)
				{
					showToast("remove note view first..!!");
				}
				else if(addContactView.getVisibility() == View.VISIBLE)
				{
					addContactView.setVisibility(View.GONE);
				}
				else
				{
					addContactView.setVisibility(View.VISIBLE);
				}

				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;

			case R.id.record_call:
				try
				{
					// Toggles on the recorder's own flag; renewFilePath is called before each
					// start. On any exception the button icon is reset to the not-recording image.
					if(!recorder.recording)
					{
						recorder.renewFilePath(this);
						recorder.start();
						ToastHelper.show(this,"recording start..");
						recordButton.setImageResource(R.drawable.record_btn_click);
					}
					else
					{
						recorder.stop();
						recordButton.setImageResource(R.drawable.record_btn);
						ToastHelper.show(this,"recording stop..");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					recordButton.setImageResource(R.drawable.record_btn);
					ToastHelper.show(this,"problem occured during recording");
				}
				break;

			case R.id.open_notepad:
				if(notepadView.getVisibility() == View.VISIBLE)
				{
					notepadView.setVisibility(View.GONE);
				}
				else
				{
					notepadView.setVisibility(View.VISIBLE);
				}

				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;

			case R.id.open_spicker:
				// Flips the flag first, then applies it and picks the icon from the new value.
				speakerOn = !speakerOn;
				setSpeakerOn(speakerOn);
				if(speakerOn)
				{
					speakerButton.setImageResource(R.drawable.spicker_on);
				}
				else
				{
					speakerButton.setImageResource(R.drawable.spicker_off);
				}
				break;

			case R.id.mute:
				muted = !muted;
				setMicMuted(muted);
				if(muted)
				{
					muteButton.setImageResource(R.drawable.mute_btn_click);
				}
				else
				{
					muteButton.setImageResource(R.drawable.mute_btn);
				}
				break;

			case R.id.cancel_contact:
				addContactView.setVisibility(View.GONE);
				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;

			case R.id.cancel_note:
				notepadView.setVisibility(View.GONE);
				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;

			case R.id.save_note:
				// A blank or whitespace-only note, for example "   ", trims to length 0 and is not
				// saved, while a saved note keeps its untrimmed text. The note is stamped with the
				// current epoch milliseconds, written as a decimal string.
				if(notepadArea.getText().toString().trim().length() > 0 )
				{
					ToastHelper.show(this, "note saved");
					CallNote record = new CallNote("",notepadArea.getText().toString(), callerInfo.getName(), callerInfo.getNumber(), System.currentTimeMillis()+"");
					callerDatabase = new CallerDatabase(this);
					callerDatabase.saveNote(record);
				}
				// Calls the notepad toggle to close the notepad, which is open at this point, and
				// to collapse the options panel.
				onClick(openNotepadButton);
				break;

			case R.id.contact_save:
				String name = "";
				// A name made only of whitespace is rejected with a toast; the panel is closed
				// either way.
				if(nameArea.getText().toString().trim().length() > 0)
				{
					name = nameArea.getText().toString();
					String number = callerInfo.getNumber();
					String companyName = "";
					String position = "";

					// storing contact on phoneBook
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					// The first operation inserts a raw contact with no account; each later insert
					// uses back-reference index 0 to take that raw contact's new id, so this
					// insert has to stay first in the list.
					operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
							.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
							.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
							.build());

					//------------------------------------------------------ Names
					if (name != null)
					{
						operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
					}

					//------------------------------------------------------ Mobile Number
					if (number != null)
					{
						operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
								.build());
					}

					//------------------------------------------------------ Home Numbers
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "")
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
							.build());

					//------------------------------------------------------ Work Numbers
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "")
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
							.build());


					//------------------------------------------------------ Email
					operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Email.DATA, "")
							.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
							.build());

					//------------------------------------------------------ Organization
					if (companyName != null && !companyName.equals("") && position != null && !position.equals(""))
					{
						operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName)
								.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
								.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, position)
								.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
								.build());
					}

					// Asking the Contact provider to create a new contact
					try
					{
						// The batch is applied in one call; on failure the error is only logged
						// and the success toast is skipped.
						getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
						ToastHelper.show(this, "contact saved successfully");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}


				}
				else
				{
					ToastHelper.show(this, "Enter a valid name...try again");
				}
				addContactView.setVisibility(View.GONE);
				openerExtendedView.setVisibility(View.GONE);
				optionOpenerView.setVisibility(View.VISIBLE);
				break;
		}
	}
}

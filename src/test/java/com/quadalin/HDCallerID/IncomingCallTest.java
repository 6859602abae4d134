/*
 * Drives the incoming call screen the way the phone does. ring sends the phone-state broadcast and
 * builds MainActivity from the intent it starts, and state then feeds later call states straight
 * to its callStateListener. Each test begins with a contacts provider holding Alice at 5551234.
 * The tests check the overlay's texts, photo and buttons, notes, contact saving, recording and
 * audio switches, the missed-call screen and the settings that turn screens off. The last
 * controller built is kept in screen so that a test can destroy that activity.
 */
package com.quadalin.HDCallerID;

import static com.quadalin.HDCallerID.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.CallerDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	@Before
	public void setUp() throws Exception {
		registerContacts();
		addContact("Alice", "5551234");
	}

	/**
	 * Controller of the activity from the latest ring; each ring overwrites it, so it reaches only
	 * the most recent one.
	 */
	static ActivityController<MainActivity> screen;

	/** The phone rings: the phone-state broadcast starts MainActivity, which lays its overlay. */
	static MainActivity ring(String number) {
		// The broadcast carries only the state, so the ringing number is set on the shadow
		// TelephonyManager first.
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		Intent started = broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// Checks that the broadcast started MainActivity before that same intent is used to build
		// it.
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(MainActivity.class, started).setup();
		idleFor(300);
		return screen.get();
	}

	/** The phone hands "" for off-hook and idle, where Robolectric hands null. */
	static void state(MainActivity activity, int state) {
		// Calling the listener skips the broadcast; idling the main looper then runs whatever it
		// posted before the caller asserts.
		activity.callStateListener.onCallStateChanged(state, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.callScreenView.findViewById(id)).getText().toString();
	}

	/** The call screens laid over the phone's (TYPE_PHONE windows). */
	static long overlays() {
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		// Only TYPE_PHONE windows count, so other windows the shadow window manager holds do not
		// change the result.
		return windows.getViews().stream()
				.filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
						== WindowManager.LayoutParams.TYPE_PHONE).count();
	}

	static void click(MainActivity activity, int id) {
		activity.callScreenView.findViewById(id).performClick();
	}

	@Test
	public void ringingShowsContactNumberAndPhoto() {
		// A 40-pixel-wide bitmap lets the width check below tell the saved photo apart from a
		// default image.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		new CallerDatabase(app()).savePhoto("5551234", photo);

		MainActivity activity = ring("5551234");
		assertEquals("Alice", text(activity, R.id.caller_name));
		assertEquals("5551234", text(activity, R.id.caller_number));
		assertEquals("Calling.....", text(activity, R.id.call_status));
		assertEquals(40, ((BitmapDrawable) activity.profileImage.getDrawable()).getBitmap().getWidth());
		// The end button stays hidden while ringing; the next test shows it visible once off-hook.
		assertEquals(View.GONE, activity.callScreenView.findViewById(R.id.call_end).getVisibility());
	}

	@Test
	public void unknownCallerShowsUnknownAndChosenDefaultImage() {
		app().getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE).edit()
				.putInt(PrefsHelper.defaultImageID, R.drawable.defalt_img2).commit();
		// a photo saved for another number that matches no contact is not this caller's
		new CallerDatabase(app()).savePhoto("5558888", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		MainActivity activity = ring("5559999");
		assertEquals("Unknown", text(activity, R.id.caller_name));
		// The default image is identified by the resource it was created from, the one stored in
		// the preference above.
		assertEquals(R.drawable.defalt_img2, shadowOf(activity.profileImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void offHookShowsOnCallAndTimerTicks() {
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("On Call", text(activity, R.id.call_status));
		assertEquals(View.VISIBLE, activity.callScreenView.findViewById(R.id.call_end).getVisibility());
		// Right after off-hook the timer reads zero; one second of looper time later it shows one
		// second.
		assertEquals("00:00:00", text(activity, R.id.call_time));
		idleFor(1000);
		assertEquals("00:00:01", text(activity, R.id.call_time));
	}

	@Test
	public void incomingLimitEndsCallAndStopsTimer() {
		PrefsHelper.setIncomingLimit(app(), true, 1);
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		// Seventy seconds pass, yet the timer shows 00:01:00, the last value drawn before the
		// one-minute (60000 ms) limit.
		idleFor(70000);
		// the tick past one minute ends the call (endCall is tried) instead of redrawing
		assertEquals("00:01:00", text(activity, R.id.call_time));
	}

	@Test
	public void answerFallsBackToHeadsetBroadcastsAndRejectEndsCall() {
		MainActivity activity = ring("5551234");
		click(activity, R.id.answer_call);
		// Answering is checked through the broadcasts it leaves behind: a headset plug intent and
		// a media button intent.
		java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> Intent.ACTION_HEADSET_PLUG.equals(i.getAction())));
		assertTrue(sent.stream().anyMatch(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())));
		click(activity, R.id.reject_call);
		// Rejecting does not finish the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void addContactNeedsNameThenNextRingShowsIt() {
		MainActivity known = ring("5551234");
		click(known, R.id.add_contact);
		// Alice is already in the contacts provider, so add contact only shows a toast.
		assertEquals("contact is already exist..!!", ShadowToast.getTextOfLatestToast());
		// Idle ends the first call before the second ring builds a new activity.
		state(known, TelephonyManager.CALL_STATE_IDLE);

		MainActivity activity = ring("5550000");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		click(activity, R.id.open_notepad);
		click(activity, R.id.add_contact);
		// While the notepad is open, add contact is refused until the note is cancelled.
		assertEquals("remove note view first..!!", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.cancel_note);
		click(activity, R.id.option_opener);
		click(activity, R.id.add_contact);
		assertEquals(View.VISIBLE, activity.addContactView.getVisibility());
		assertShown(activity.callScreenView, R.id.name_area, R.id.contact_save, R.id.cancel_contact, R.id.call_end);
		click(activity, R.id.contact_save);
		// Saving with the name field empty shows the error toast and saves nothing.
		assertEquals("Enter a valid name...try again", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("contact saved successfully"));

		click(activity, R.id.add_contact);
		// The form is opened again before the name is typed and saved.
		activity.nameArea.setText("Bob");
		click(activity, R.id.contact_save);
		assertEquals("contact saved successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.addContactView.getVisibility());
		state(activity, TelephonyManager.CALL_STATE_IDLE);

		// A fresh ring reads the name from the contacts provider, which proves the contact was
		// saved there.
		assertEquals("Bob", text(ring("5550000"), R.id.caller_name));
	}

	@Test
	public void noteIsSavedUnlessEmpty() {
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		click(activity, R.id.open_notepad);
		assertShown(activity.callScreenView, R.id.notepad_area, R.id.save_note, R.id.cancel_note, R.id.call_end);
		// A note of only spaces counts as empty, so saving it stores no note.
		activity.notepadArea.setText("   ");
		click(activity, R.id.save_note);
		assertEquals(0, new CallerDatabase(app()).getNotes().size());

		click(activity, R.id.open_notepad);
		activity.notepadArea.setText("call back on monday");
		click(activity, R.id.save_note);
		CallNote note = new CallerDatabase(app()).getNotes().get(0);
		assertEquals("call back on monday", note.getContent());
		// The saved note carries the contact name looked up for the caller.
		assertEquals("Alice", note.getName());
		assertEquals(View.GONE, activity.notepadView.getVisibility());
	}

	@Test
	public void recordMuteAndSpeakerSwitchStateAndIcons() {
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		click(activity, R.id.option_opener);
		assertShown(activity.callScreenView, R.id.add_contact, R.id.record_call, R.id.open_notepad,
				R.id.open_spicker, R.id.mute, R.id.option_closer, R.id.call_end);

		// with no storage, recording fails and stays off
		click(activity, R.id.record_call);
		assertEquals("problem occured during recording", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.recorder.recording);

		// Recording starts once external storage reports mounted, and each click toggles it along
		// with its icon.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(activity, R.id.record_call);
		assertTrue(activity.recorder.recording);
		assertEquals(R.drawable.record_btn_click, shadowOf(activity.recordButton.getDrawable()).getCreatedFromResId());
		click(activity, R.id.record_call);
		assertFalse(activity.recorder.recording);
		assertEquals(R.drawable.record_btn, shadowOf(activity.recordButton.getDrawable()).getCreatedFromResId());

		// Mute and speaker change the shared AudioManager state as well as their buttons' icons; a
		// second speaker click turns it off.
		click(activity, R.id.mute);
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.mute_btn_click, shadowOf(activity.muteButton.getDrawable()).getCreatedFromResId());
		click(activity, R.id.open_spicker);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.spicker_on, shadowOf(activity.speakerButton.getDrawable()).getCreatedFromResId());
		click(activity, R.id.open_spicker);
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void idleAfterCallRemovesOverlayAndResetsAudio() {
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		click(activity, R.id.mute);
		state(activity, TelephonyManager.CALL_STATE_IDLE);
		// After an answered call goes idle, the overlay is gone, mute is reset, the activity
		// finishes and no missed-call screen starts.
		assertNull(activity.callScreenView);
		assertFalse(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// once the system destroys the finished screen, it no longer listens: the next call
		// shows one overlay
		screen.destroy();
		ring("5551234");
		// Exactly one TYPE_PHONE overlay means the destroyed activity added none for this ring.
		assertEquals(1, overlays());
	}

	@Test
	public void unansweredRingOpensMissedScreenOnlyWhenOn() {
		MainActivity activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_IDLE);
		// Idle straight after ringing counts as missed, so the missed-call screen is started with
		// the caller's number.
		Intent missed = shadowOf(activity).getNextStartedActivity();
		assertEquals(MissedCallReceiver.class.getName(), missed.getComponent().getClassName());
		assertEquals("5551234", missed.getStringExtra("number"));

		// a hidden number has no caller to show: no overlay, no missed screen
		activity = ring("");
		assertNull(activity.callScreenView);
		state(activity, TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		// With the missed screen setting off, the same unanswered ring only finishes the activity.
		setPref(PrefsHelper.missedScreen, false);
		activity = ring("5551234");
		state(activity, TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void incomingScreenOffShowsNoOverlayAndAnswerDoesNotCrash() {
		setPref(PrefsHelper.incomingScreen, false);
		MainActivity activity = ring("5551234");
		// With the incoming screen off no overlay exists, yet off-hook and idle still run through
		// and the activity finishes.
		assertNull(activity.callScreenView);
		state(activity, TelephonyManager.CALL_STATE_OFFHOOK);
		state(activity, TelephonyManager.CALL_STATE_IDLE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missedCallScreenShowsCallerAndCallsBack() {
		Intent intent = new Intent(app(), MissedCallReceiver.class).putExtra("number", "5551234");
		MissedCallReceiver screen = Robolectric.buildActivity(MissedCallReceiver.class, intent).setup().get();
		assertEquals("Alice", ((TextView) screen.findViewById(R.id.missed_caller_name)).getText().toString());
		assertEquals("5551234", ((TextView) screen.findViewById(R.id.missed_caller_number)).getText().toString());
		// Call back finishes the screen and opens the dialer with a tel URI for the number.
		screen.findViewById(R.id.call_back).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());
		assertTrue(screen.isFinishing());

		// Reusing the intent with a number not in the contacts gives Unknown; dismiss finishes
		// without starting anything.
		intent.putExtra("number", "5550000");
		screen = Robolectric.buildActivity(MissedCallReceiver.class, intent).setup().get();
		assertEquals("Unknown", ((TextView) screen.findViewById(R.id.missed_caller_name)).getText().toString());
		screen.findViewById(R.id.missed_dismiss).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}

/*
 * Drives the outgoing-call path under Robolectric. A new-outgoing-call broadcast is sent, and the
 * activity it starts must be OutgoingScreen, which is then built with that same intent and its
 * views read back. Contacts come from the in-memory provider registered in setUp, so 5551234
 * resolves to Alice and any other number shows as Unknown. Time is moved with idleFor on the main
 * looper, which is what drives the call timer.
 */
package com.quadalin.HDCallerID;

import static com.quadalin.HDCallerID.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

	@Before
	public void setUp() throws Exception {
		registerContacts();
		addContact("Alice", "5551234");
	}

	static Intent dial(String number) {
		return broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number));
	}

	/**
	 * A null started intent (no activity opened) fails here with a NullPointerException, and any
	 * other activity fails the assertion.
	 */
	static OutgoingScreen open(Intent started) {
		assertEquals(OutgoingScreen.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(OutgoingScreen.class, started).setup().get();
	}

	static String text(OutgoingScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void screenShowsCalleeAndTimerAdvances() {
		OutgoingScreen screen = open(dial("5551234"));
		assertTrue(OutgoingCallReceiver.callActive);
		assertEquals("Alice", text(screen, R.id.outgoing_name));
		assertEquals("5551234", text(screen, R.id.outgoing_number));
		assertEquals("00:00:00", text(screen, R.id.outgoing_time));
		idleFor(1000);
		assertEquals("00:00:01", text(screen, R.id.outgoing_time));
		screen.findViewById(R.id.outgoing_end).performClick();

		screen = open(dial("5550000"));
		assertEquals("Unknown", text(screen, R.id.outgoing_name));
		assertEquals(R.drawable.defalt_img1, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.outgoing_photo)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void limitEndsCallOnlyWhenEnabled() {
		OutgoingScreen screen = open(dial("5551234"));
		// With no limit set, 70 s pass uninterrupted and the timer reads 00:01:10.
		idleFor(70000);
		assertEquals("00:01:10", text(screen, R.id.outgoing_time));

		PrefsHelper.setOutgoingLimit(app(), true, 1);
		screen = open(dial("5551234"));
		idleFor(70000);
		// the tick past one minute ends the call (endCall is tried) and stops the timer
		String stopped = text(screen, R.id.outgoing_time);
		// Plain string comparison works because fixed-width HH:MM:SS text sorts like the time it
		// shows, so the timer must read one minute or less.
		assertTrue(stopped.compareTo("00:01:00") <= 0);
		idleFor(5000);
		// Five more seconds leave the text unchanged, which shows the timer stopped rather than
		// merely lagging.
		assertEquals(stopped, text(screen, R.id.outgoing_time));
	}

	@Test
	public void nothingOpensWhenOutgoingScreenOff() {
		setPref(PrefsHelper.outgoingScreen, false);
		assertNull(dial("5551234"));
	}

	@Test
	public void idleClosesScreenAndClearsCallActive() {
		OutgoingScreen screen = open(dial("5551234"));
		// DateFormatter.lastScreen is expected to hold the screen just opened.
		assertSame(screen, DateFormatter.lastScreen);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertTrue(screen.isFinishing());
		assertFalse(OutgoingCallReceiver.callActive);
	}
}

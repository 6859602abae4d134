/*
 * Checks the incoming SMS path. Raw GSM SMS-DELIVER PDUs are built with framework helpers and sent
 * in an SMS_RECEIVED broadcast in 3gpp format. The activity that broadcast starts must be
 * MessageScreen, which is then built from the same intent and its views read. Alice at 5551234
 * comes from the in-memory provider registered in setUp, and other senders show as Unknown. The
 * expected time is SENT, the PDU's stamp, formatted by DateFormatter.formatShortTime.
 */
package com.quadalin.HDCallerID;

import static com.quadalin.HDCallerID.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.quadalin.HDCallerID.util.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/**
	 * Epoch milliseconds of the time stamp the PDU bytes carry; the two must agree for the time
	 * assertion to hold.
	 */
	static final long SENT = Instant.parse("2026-12-16T10:30:00Z").toEpochMilli();

	@Before
	public void setUp() throws Exception {
		registerContacts();
		addContact("Alice", "5551234");
	}

	/** A GSM SMS-DELIVER PDU, as the radio hands it over, sent at SENT. */
	static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes, so from.length() fits a plain digit string;
		// the BCD helper then writes the type-of-address byte and the packed digits.
		out.write(from.length());
		out.write(PhoneNumberUtils.networkPortionToCalledPartyBCD(from));
		out.write(new byte[] { 0x00, 0x00 }); // protocol, GSM 7-bit alphabet
		out.write(new byte[] { 0x62, 0x21, 0x61, 0x01, 0x03, 0x00, 0x00 }); // 26-12-16 10:30:00 +0
		// stringToGsm7BitPacked puts the septet count first, which is the user-data length the PDU
		// expects after the time stamp.
		out.write(GsmAlphabet.stringToGsm7BitPacked(body));
		return out.toByteArray();
	}

	/**
	 * Each PDU is one message part, and the pdus extra is an Object array of byte arrays, as the
	 * system sends it.
	 */
	static Intent receive(Object... pdus) {
		return broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus).putExtra("format", "3gpp"));
	}

	static MessageScreen open(Intent started) {
		assertEquals(MessageScreen.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MessageScreen.class, started).setup().get();
	}

	static String text(MessageScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void smsOpensScreenWithSenderTextTimeAndPhoto() throws Exception {
		MessageScreen screen = open(receive(pdu("5551234", "Hello there")));
		assertEquals("Alice", text(screen, R.id.sms_sender_name));
		assertEquals("5551234", text(screen, R.id.sms_sender_number));
		assertEquals("Hello there", text(screen, R.id.sms_content));
		assertEquals(DateFormatter.formatShortTime(SENT), text(screen, R.id.sms_time));
		// With no photo saved for Alice, the screen's profileImage field must show defalt_img1.
		assertEquals(R.drawable.defalt_img1, shadowOf(screen.profileImage.getDrawable()).getCreatedFromResId());
		assertShown(screen.getWindow().getDecorView(), R.id.sms_content, R.id.sms_reply, R.id.sms_fwd, R.id.sms_dismiss);
		TextView content = (TextView) screen.findViewById(R.id.sms_content);
		// Requiring a height of at least two lines guards against the content view being clipped
		// to a single line.
		assertTrue("two lines fit", content.getHeight() >= 2 * content.getLineHeight());

		screen = open(receive(pdu("5550000", "Hi")));
		assertEquals("Unknown", text(screen, R.id.sms_sender_name));
	}

	@Test
	public void partsAreJoinedInOrder() throws Exception {
		// Two PDUs in one broadcast must be joined in the order given, with nothing added between
		// them.
		MessageScreen screen = open(receive(pdu("5551234", "See you "), pdu("5551234", "at noon")));
		assertEquals("See you at noon", text(screen, R.id.sms_content));
	}

	@Test
	public void nothingOpensWhenScreenOffOrForOtherBroadcasts() throws Exception {
		// An unrelated action passed straight to onReceive starts nothing; after that, with the
		// message-screen pref off, a real SMS starts nothing either.
		new SMSReceiver().onReceive(app(), new Intent("android.intent.action.OTHER"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		setPref(PrefsHelper.messageScreen, false);
		assertNull(receive(pdu("5551234", "Hello")));
	}

	@Test
	public void replyForwardAndDismissFinishTheScreen() throws Exception {
		Intent started = receive(pdu("5551234", "Hello there"));
		MessageScreen screen = open(started);
		screen.findViewById(R.id.sms_reply).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivity();
		// Reply must open an sms: URI to the sender and finish the screen.
		assertEquals("sms:5551234", reply.getDataString());
		assertTrue(screen.isFinishing());

		// The same started intent opens a fresh screen for each button.
		screen = open(started);
		screen.findViewById(R.id.sms_fwd).performClick();
		Intent forward = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forward.getAction());
		// Forward must carry the body in the sms_body extra.
		assertEquals("Hello there", forward.getStringExtra("sms_body"));
		assertTrue(screen.isFinishing());

		screen = open(started);
		screen.findViewById(R.id.sms_dismiss).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}
}

/*
 * Exercises the Setting preference activity as a user would. Rows of its list are found by
 * preference key and clicked through the list's shadow. Dialogs come from ShadowDialog, and
 * sub-screens come from the fragment in R.id.container. Results are checked in the preferences
 * file named by PrefsHelper.holderName, in CallerDatabase, and in started intents, toasts and
 * logs. The activity controller is kept in a field so tests can recreate the activity and check
 * that sub-screens and pending picks survive its saved state.
 */
package com.quadalin.HDCallerID;

import static com.quadalin.HDCallerID.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.CallerDatabase;
import com.quadalin.HDCallerID.util.DateFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	ActivityController<Setting> controller;
	Setting setting;

	@Before
	public void setUp() throws Exception {
		registerContacts();
		// as on Android 7 and later, which refuse to open world-readable prefs
		app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		controller = Robolectric.buildActivity(Setting.class).setup();
		setting = controller.get();
	}

	ListView list() {
		return (ListView) setting.findViewById(android.R.id.list);
	}

	/** Taps the settings row with the given key, as a user does. */
	Preference tap(String key) {
		// Rows are matched by key, not position. After the click the main looper is idled so the
		// dialogs, fragment transactions and toasts the click posts have run. The row is read
		// again so the returned preference shows its state after the tap; a missing key throws
		// AssertionError.
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) list.getItemAtPosition(i);
			}
		}
		throw new AssertionError("no row " + key);
	}

	SharedPreferences prefs() {
		return app().getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE);
	}

	@Test
	public void screenCheckboxesToggleTheirPrefsBothWays() {
		// Thirteen rows are expected; the same count is checked after recreate and after coming
		// back from the default-image screen.
		assertEquals(13, list().getCount());
		String[][] rows = { { "incoming_key", PrefsHelper.incomingScreen },
				{ "outgoing_key", PrefsHelper.outgoingScreen },
				{ "message_key", PrefsHelper.messageScreen },
				{ "missed_key", PrefsHelper.missedScreen } };
		// The first tap must leave the box unchecked and write false; the default of true passed
		// to getBoolean makes a key that was never written fail. The second tap must write true,
		// with a default of false for the same reason.
		for (String[] row : rows) {
			assertFalse(((CheckBoxPreference) tap(row[0])).isChecked());
			assertFalse(prefs().getBoolean(row[1], true));
			tap(row[0]);
			assertTrue(prefs().getBoolean(row[1], false));
		}

		// a screen re-created from its saved state shows the one restored list
		setting = controller.recreate().get();
		// Exactly one child in the container shows that recreation did not stack a second settings
		// list over the restored one.
		assertEquals(1, ((ViewGroup) setting.findViewById(R.id.container)).getChildCount());
		assertEquals(13, list().getCount());
	}

	@Test
	public void limitPickerSavesEachStepAndUncheckDisables() {
		// Tapping the incoming limit row opens a picker showing 1 2 3 with 2 in the middle, and at
		// once saves 2 with the enable flag on.
		Preference limit = tap("incoming_call_limit");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("1 2 3", text(picker, R.id.up_text) + " " + text(picker, R.id.mid_text) + " " + text(picker, R.id.down_text));
		assertEquals(2, PrefsHelper.getIncomingLimit(app()));
		assertTrue(prefs().getBoolean(PrefsHelper.isIncomingLimitEnable, false));

		// Two up clicks step 2 to 3 to 4; each step is saved right away and the summary becomes "4
		// min".
		picker.findViewById(R.id.up_btn).performClick();
		picker.findViewById(R.id.up_btn).performClick();
		assertEquals(4, PrefsHelper.getIncomingLimit(app()));
		assertEquals("4 min", ((CheckBoxPreference) limit).getSummaryOn());
		// Three down clicks take 4 to 1; the fourth leaves it at 1, so the picker stops at 1.
		for (int i = 0; i < 4; i++) {
			picker.findViewById(R.id.down_btn).performClick();
		}
		assertEquals(1, PrefsHelper.getIncomingLimit(app()));
		assertEquals("1", text(picker, R.id.mid_text));

		// Tapping the row again unchecks it, resetting the saved limit to 0 and clearing the flag.
		tap("incoming_call_limit");
		assertEquals(0, PrefsHelper.getIncomingLimit(app()));
		assertFalse(prefs().getBoolean(PrefsHelper.isIncomingLimitEnable, true));

		// The outgoing row starts from the same default of 2, apart from the incoming limit just
		// cleared.
		tap("outgoing_call_limit");
		assertEquals(2, PrefsHelper.getOutgoingLimit(app()));
		assertTrue(prefs().getBoolean(PrefsHelper.isOutgoingLimitEnable, false));
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void contactPhotoIsPickedSavedAndShown() throws Exception {
		// Zoe is added first yet Alice is listed first, so the list comes back ordered by name.
		addContact("Zoe", "5552222");
		addContact("Alice", "5551111");
		tap("choose_contact_photo");
		ListView contacts = shownFragment();
		assertEquals(2, contacts.getCount());
		assertEquals("Alice", ((ContactInfo) contacts.getItemAtPosition(0)).getName());
		// Alice's row shows a photo 96 pixels wide before the pick and 60 after, while the
		// database keeps the picked image at its own 200-pixel width.
		assertEquals(96, rowPhoto(contacts, 0).getWidth());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The PNG bytes are registered behind a media URI, so the app's read of the picked image
		// gets them.
		shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));

		// Clicking Alice's row must start ACTION_PICK for a result; the reply carrying the image
		// URI is delivered back through receiveResult.
		shadowOf(contacts).performItemClick(0);
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(setting).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(image));

		assertEquals(200, new CallerDatabase(app()).getPhoto("5551111").getWidth());
		assertEquals(60, rowPhoto(contacts, 0).getWidth());
		assertEquals(96, rowPhoto(contacts, 1).getWidth());

		// a second pick replaces the saved photo, though the screen is re-created meanwhile
		png.reset();
		Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(contacts).performItemClick(0);
		setting = controller.recreate().get();
		// The result intent carries only the image URI and reaches the new instance, so the number
		// picked before recreate must come back from saved state for the 100-pixel photo to land
		// on 5551111.
		shadowOf(setting).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(100, new CallerDatabase(app()).getPhoto("5551111").getWidth());
	}

	/** The view of the sub-screen that replaced the settings list. */
	@SuppressWarnings("unchecked")
	<T extends View> T shownFragment() {
		// Idling first lets the pending fragment transaction commit. The unchecked cast means a
		// wrong expected type fails with ClassCastException at the caller.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) ((ViewGroup) setting.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getChildAt(0);
	}

	static Bitmap rowPhoto(ListView list, int position) {
		// A fresh row view is built from the adapter instead of reading an on-screen child, so it
		// reflects the adapter's current data whether or not the row was laid out.
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_contact_icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}

	@Test
	public void tappedDefaultImageIsStoredAndListComesBack() {
		tap("choose_default_photo");
		LinearLayout images = shownFragment();
		// Three images are offered, and each must be laid out whole within the window.
		assertEquals(3, images.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertShown(images.getChildAt(i));
		}
		// Tapping the second image must store defalt_img2 and bring back the 13-row list.
		images.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.defalt_img2, PrefsHelper.getDefaultImageId(app()));
		assertEquals(13, list().getCount());
	}

	@Test
	public void notesListNewestFirstAndLongPressDeletes() {
		tap("view_note_key");
		// With no notes saved, the row only shows this toast.
		assertEquals("no notes are there..!", ShadowToast.getTextOfLatestToast());

		CallerDatabase db = new CallerDatabase(app());
		// The time stamps are 60000 ms apart, so Bob's later note must come first in the list.
		db.saveNote(new CallNote("", "first", "Alice", "5551111", "1000000000000"));
		db.saveNote(new CallNote("", "second", "Bob", "5552222", "1000000060000"));
		tap("view_note_key");
		ListView notes = shownFragment();
		assertEquals(2, notes.getCount());
		// Each item is a string: name, two spaces, number, newline, then the formatted time and
		// the content at the end.
		String newest = (String) notes.getItemAtPosition(0);
		assertTrue(newest.startsWith("Bob  5552222\n"));
		assertTrue(newest.contains(DateFormatter.formatDateTime(1000000060000L)));
		assertTrue(newest.endsWith("second"));

		// The long-press listener is called directly at position 0, so it deletes Bob's newest
		// note from both the list and the database, leaving "first".
		notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
		assertEquals(1, notes.getCount());
		assertEquals("first", db.getNotes().get(0).getContent());
		assertEquals(1, db.getNotes().size());

		// re-created from its saved state, the screen shows the notes again
		setting = controller.recreate().get();
		assertEquals(1, ((ListView) shownFragment()).getCount());
	}

	@Test
	public void featuredAppOpensStorePage() {
		tap("featured_app_key");
		// The featured-app dialog holds one grid item, and clicking it must start a market details
		// link.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.featured_grid);
		assertEquals(1, grid.getCount());
		shadowOf(grid).performItemClick(0);
		assertEquals("market://details?id=com.candy.hundredballs",
				shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareRateMoreSendIntentsOnlineAndToastOffline() {
		// While online, each row starts its intent: a chooser for share, and market links for rate
		// and more.
		tap("share_key");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
		tap("rate_key");
		assertEquals("market://details?id=com.quadalin.HDCallerID", shadowOf(app()).getNextStartedActivity().getDataString());
		tap("more_key");
		assertEquals("market://search?q=pub:Sample+Studio", shadowOf(app()).getNextStartedActivity().getDataString());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes NetworkHelper.isConnected return false, so each row must
		// toast and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (String key : new String[] { "share_key", "rate_key", "more_key" }) {
			tap(key);
			assertEquals("please enable internet setting first.!!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
	}

	@Test
	public void adIsAskedForOnOpenAndOnEachClick() {
		// showOfferWall writes one entry under this tag per call, so the count counts ad requests:
		// one from opening the activity and one more from the tap.
		assertEquals(1, ShadowLog.getLogsForTag("MobileCore").size());
		tap("share_key");
		assertEquals(2, ShadowLog.getLogsForTag("MobileCore").size());
	}
}

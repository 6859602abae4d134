/*
 * Static helpers shared by the Robolectric tests. Contacts are written through the content
 * resolver into whatever provider registerContacts installed under ContactsContract.AUTHORITY, so
 * registerContacts must run before addContact. broadcast, idleFor and assertShown all drain or
 * advance the main looper, so posted work such as started activities, layout and timers has run
 * before results are read.
 */
package com.quadalin.HDCallerID;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;

import com.phone.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The host's part shared by the tests: the contacts provider stand-in and broadcasts. */
final class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void registerContacts() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	static void addContact(String name, String number) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is inserted first. Back reference 0 puts its returned id into
		// RAW_CONTACT_ID of the name and phone rows, linking all three.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number).build());
		app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	static void setPref(String key, boolean value) {
		// commit() writes synchronously, so the value is in place before the next broadcast reads
		// it.
		app().getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Fails unless the view is laid out whole, with a size, inside its window. */
	static void assertShown(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		// The view must have a nonzero size, and its rectangle on screen must lie within the root
		// view's bounds; a zero-size or partly off-window view fails.
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		View window = view.getRootView();
		assertTrue(view + " is not shown whole", view.getWidth() > 0 && view.getHeight() > 0
				&& at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
				&& at[1] + view.getHeight() <= window.getHeight());
	}

	static void assertShown(View root, int... ids) {
		for (int id : ids) {
			assertShown(root.findViewById(id));
		}
	}

	/** Sends a broadcast as the system does and returns the activity it started, or null. */
	static Intent broadcast(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent it returns, so each call sees only activities
		// started since the last one; it returns null when there are none.
		return shadowOf(app()).getNextStartedActivity();
	}
}

package com.quadalin.HDCallerID;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.phone.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part (the phone's contacts provider, from stubs/), starts the
 * launcher screen Setting under Robolectric and prints the rows its settings list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();

		ListView list = (ListView) setting.findViewById(android.R.id.list);
		System.out.println("HD Caller ID settings (" + list.getCount() + " rows):");
		for (int i = 0; i < list.getCount(); i++) {
			Preference row = (Preference) list.getItemAtPosition(i);
			String box = !(row instanceof CheckBoxPreference) ? ""
					: ((CheckBoxPreference) row).isChecked() ? "[x] " : "[ ] ";
			System.out.println("  " + box + row.getTitle());
		}
	}
}

/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which belongs to
 * the device and is absent under Robolectric. A small working replacement: it keeps in memory
 * the raw contacts and data rows that applyBatch inserts (raw contact, then name and phone rows
 * that refer back to it), and answers the lookups the app makes: PhoneLookup filter, Phone filter
 * and the Phone list. The start example and the tests register it; the app's manifest does not.
 */
package com.phone.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactsProvider extends ContentProvider {

	private static final int RAW_CONTACTS = 1;
	private static final int DATA = 2;
	private static final int PHONE_LOOKUP = 3;
	private static final int PHONES = 4;
	private static final int PHONES_FILTER = 5;
	private static final String[] DEFAULT_COLUMNS = { "_id", "contact_id", "display_name", "number", "data1" };

	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final List<ContentValues> dataRows = new ArrayList<ContentValues>();
	private long lastRawContactId = 0;

	@Override
	public boolean onCreate() {
		matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(uri, ++lastRawContactId);
		case DATA:
			ContentValues row = new ContentValues(values);
			row.put("_id", dataRows.size() + 1);
			dataRows.add(row);
			return ContentUris.withAppendedId(uri, dataRows.size());
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if (match != PHONE_LOOKUP && match != PHONES && match != PHONES_FILTER) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		// Selection and its arguments are ignored here, whereas Android's contacts provider
		// applies them.
		String filter = match == PHONES ? null : uri.getLastPathSegment();

		List<Map<String, Object>> phones = new ArrayList<Map<String, Object>>();
		for (ContentValues row : dataRows) {
			String number = row.getAsString(Phone.NUMBER);
			if (!Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Phone.MIMETYPE))
					|| number == null || number.isEmpty()
					|| (filter != null && !PhoneNumberUtils.compare(number, filter))) {
				continue;
			}
			Map<String, Object> phone = new HashMap<String, Object>();
			phone.put("_id", row.getAsLong("_id"));
			phone.put("contact_id", row.getAsLong(Phone.RAW_CONTACT_ID));
			phone.put("display_name", nameOf(row.getAsLong(Phone.RAW_CONTACT_ID)));
			phone.put("number", number);
			phone.put("data1", number);
			phones.add(phone);
		}
		// Any non-null sort order sorts by display name, ignoring case; the order string is never
		// parsed, unlike Android's provider.
		if (sortOrder != null) {
			Collections.sort(phones, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return String.valueOf(a.get("display_name")).compareToIgnoreCase(
							String.valueOf(b.get("display_name")));
				}
			});
		}

		String[] columns = projection != null ? projection : DEFAULT_COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Map<String, Object> phone : phones) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = phone.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private String nameOf(Long rawContactId) {
		for (ContentValues row : dataRows) {
			if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(StructuredName.MIMETYPE))
					&& rawContactId.equals(row.getAsLong(StructuredName.RAW_CONTACT_ID))) {
				return row.getAsString(StructuredName.DISPLAY_NAME);
			}
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, whereas Android's contacts provider gives a MIME type for
		// its tables.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes and updates throw here, whereas Android's provider supports both.
		throw new UnsupportedOperationException("The app deletes no contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app updates no contacts");
	}
}

package com.quadalin.HDCallerID.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.quadalin.HDCallerID.CallNote;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Database functions for caching Contact Photos and Call Note info
 */
public final class CallerDatabase extends SQLiteOpenHelper {

	// LogCat tag
	static final String LOGGER_TAG = "LOGGER TAG";

	// Setup
	private static final int DATABASE_VERSION = 1;
	/**
	 * Raising DATABASE_VERSION triggers onUpgrade, which drops both tables and loses every cached
	 * photo and note.
	 */
	private static final String DATABASE_NAME = "CallerIDDb";
	Context context;

	// Photocache table
	private static final String TABLE_CONTACT = "ContactPhotoTable";
	private static final String KEY_CONTACT_ID = "contact_id";
	private static final String KEY_CONTACT_PHOTO = "contact_photo";
	private static final String KEY_CONTACT_THUMB = "contact_thumb";
	private static final String KEY_CONTACT_NUMBER = "contact_number";

	// Notecache table
	private static final String TABLE_NOTE = "ContactNoteTable";
	private static final String KEY_NOTE_ID = "note_id";
	private static final String KEY_NOTE_NAME = "note_name";
	private static final String KEY_NOTE_NUMBER = "note_number";
	private static final String KEY_NOTE_CONTENT = "note_content";
	private static final String KEY_NOTE_TIME = "note_time";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public CallerDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Column order here sets the indexes that getNotes reads: 0 id, 1 name, 2 number, 3 content, 4
	 * time.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Create contact photo table
		String CREATE_CONTACT_TABLE = "CREATE TABLE " + TABLE_CONTACT + "("
				+ KEY_CONTACT_ID + " INTEGER PRIMARY KEY,"
				+ KEY_CONTACT_PHOTO + " TEXT," + KEY_CONTACT_THUMB + " TEXT,"
				+ KEY_CONTACT_NUMBER + " TEXT" + ")";
		db.execSQL(CREATE_CONTACT_TABLE);

		// Create note table
		String CREATE_NOTE_TABLE = "CREATE TABLE " + TABLE_NOTE + "("
				+ KEY_NOTE_ID + " INTEGER PRIMARY KEY," + KEY_NOTE_NAME
				+ " TEXT," + KEY_NOTE_NUMBER + " TEXT,"
				+ KEY_NOTE_CONTENT + " TEXT," + KEY_NOTE_TIME + " TEXT" + ")";
		db.execSQL(CREATE_NOTE_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTE);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Returns ID of contact given number, or null if none matches
	 */
	private Integer findContactId(String number) {
		// Setup
		Integer contactId = null;
		// The number is URI-encoded so that characters such as '+' or '#' survive as one path
		// segment.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(number));

		// Find ID
		Cursor cursor = context.getContentResolver().query(
				uri,
				new String[] { ContactsContract.CommonDataKinds.Phone._ID },
				null, null, "display_name ASC");

		try {
			// If several contacts match, the one whose display name sorts first wins. With no
			// match, null is returned.
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			}
		} finally {
			cursor.close();
		}

		return contactId;
	}

	/**
	 * Returns the key a photo is stored under: the contact's ID as text, or the number itself
	 * when no contact matches, so that unmatched callers don't share one photo.
	 */
	private String photoKey(String number) {
		Integer contactId = findContactId(number);
		return contactId != null ? "" + contactId : number;
	}

	/**
	 * Adds or updates contact's photo in database
	 * 
	 * @param b
	 */
	public final void savePhoto(String number, Bitmap b) {
		// Both branches store the contact ID as text in the number column, not the phone number
		// itself, unless no contact matches the number.
		if (getPhoto(number) == null) {
			String contactId = photoKey(number);

			// Convert to byte array
			ByteArrayOutputStream outStr = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, outStr);
			byte[] btPic = outStr.toByteArray();

			// Save, keyed by contact id stored in the number column
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_CONTACT_NUMBER, contactId);
			values.put(KEY_CONTACT_PHOTO, btPic);
			values.put(KEY_CONTACT_THUMB, createThumbnail(b));
			db.insert(TABLE_CONTACT, null, values);
			db.close();

			// Just update if it already exist
		} else {
			String contactId = photoKey(number);

			// Log.e
			Log.e(LOGGER_TAG, "update query");

			// Convert to byte array
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, oStream);
			byte[] btPic = oStream.toByteArray();

			// Update query
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_CONTACT_PHOTO, btPic);
			values.put(KEY_CONTACT_THUMB, createThumbnail(b));
			db.update(TABLE_CONTACT, values, KEY_CONTACT_NUMBER + " = ?",
					new String[] { contactId });
		}
	}

	/**
	 * If no row matches, moveToFirst fails and getBlob throws. The empty catch then turns that
	 * into a null return, and so does any decode failure.
	 */
	public final Bitmap getPhoto(String number) {
		// Return a bitmap, or null is something bad happens
		Bitmap bt = null;
		String contactId = photoKey(number);

		// Query contact photo
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_CONTACT,
				new String[] { KEY_CONTACT_PHOTO }, KEY_CONTACT_NUMBER + "=?",
				new String[] { contactId }, null, null, null,
				null);

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				byte[] picture = cursor.getBlob(0);
				bt = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			} catch (Exception e) {
			}
			cursor.close();
		}

		return bt;
	}

	/**
	 * Same lookup and null rule as getPhoto, but it reads the thumbnail column.
	 */
	public final Bitmap getThumbnail(String number) {
		// Return a bitmap, or null is something bad happens
		Bitmap bt = null;
		String contactId = photoKey(number);

		// Query contact thumbnail
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_CONTACT,
				new String[] { KEY_CONTACT_THUMB }, KEY_CONTACT_NUMBER + "=?",
				new String[] { contactId }, null, null, null,
				null);

		if (cursor != null) {
			cursor.moveToFirst();
			try {
				byte[] picture = cursor.getBlob(0);
				bt = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			} catch (Exception e) {
			}
			cursor.close();
		}

		return bt;
	}

	/**
	 * Adds note to NoteTable
	 * 
	 * @param cn
	 */
	public final void saveNote(CallNote cn) {
		// Create query
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NOTE_NAME, cn.getName());
		values.put(KEY_NOTE_NUMBER, cn.getNumber());
		values.put(KEY_NOTE_TIME, cn.getTime());
		values.put(KEY_NOTE_CONTENT, cn.getContent());

		// Save
		db.insert(TABLE_NOTE, null, values);
		db.close();
	}

	/**
	 * Delete note with given timestamp
	 * 
	 * @param timestamp
	 */
	public final void deleteNote(String timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NOTE, KEY_NOTE_TIME + " = ?",
				new String[] { timestamp });
		db.close();
	}

	/**
	 * Returns a list of CallNote, newest first
	 * 
	 * @return
	 */
	public final ArrayList<CallNote> getNotes() {
		// Walking the cursor from last to first returns rows in reverse of their order in the
		// result, giving newest first when rows come back in insertion order.
		ArrayList<CallNote> list = new ArrayList<CallNote>();
		String query = "SELECT  * FROM " + TABLE_NOTE;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null && cursor.moveToLast()) {
			do {
				// Read data
				String id = cursor.getString(0);
				String content = cursor.getString(3);
				String name = cursor.getString(1);
				String number = cursor.getString(2);
				String time = cursor.getString(4);

				// create note, assign to array
				list.add(new CallNote(id, content, name, number, time));
			} while (cursor.moveToPrevious());
		}
		if (cursor != null)
			cursor.close();

		// Return data, if any
		return list;
	}

	/**
	 * Scales both sides to 30% and truncates, so a 400x300 bitmap yields a 120x90 thumbnail. The
	 * result is PNG bytes, like the full photo.
	 */
	private static byte[] createThumbnail(Bitmap bt) {
		float adjust = 0.3f;
		int height = (int) (bt.getHeight() * adjust);
		int width = (int) (bt.getWidth() * adjust);

		// Adjust size
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bt, width, height);

		// Save
		ByteArrayOutputStream outStr = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, outStr);
		byte[] btPic = outStr.toByteArray();

		return btPic;
	}
}

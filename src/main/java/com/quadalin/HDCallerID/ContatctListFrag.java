/*
 * Lists the phone numbers in the contacts provider, sorted by display name, and lets the user give
 * a number a photo. A row tap keeps that number in pickedNumber and opens the gallery picker.
 * onActivityResult decodes the chosen image, saves it in CallerDatabase under that number and
 * redraws the list. pickedNumber is the state carried over the picker round trip, so it also goes
 * through the saved instance state.
 */
package com.quadalin.HDCallerID;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.ToastHelper;
import com.quadalin.HDCallerID.util.CallerDatabase;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the phone's contacts; tapping one picks an image from the gallery, which is saved as that
 * contact's photo and then shows as its thumbnail.
 */
public class ContatctListFrag extends Fragment implements AdapterView.OnItemClickListener {

	static final int PICK_IMAGE = 1;
	ArrayList<ContactInfo> contacts;
	CallerDatabase callerDatabase;
	ContactAdapter adapter;
	/**
	 * Number whose photo is being picked: set on tap, read when the picker returns, and kept over
	 * re-creation under the key "pickedNumber".
	 */
	String pickedNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Re-created from saved state while the gallery was open, the pick goes on for the same
		// contact.
		if (savedInstanceState != null)
			pickedNumber = savedInstanceState.getString("pickedNumber");
		contacts = new ArrayList<ContactInfo>();
		// Index 0 is the name and 1 the number, matching the projection; a contact with several
		// numbers yields one row per number.
		Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		while (cursor.moveToNext()) {
			ContactInfo contact = new ContactInfo(cursor.getString(1));
			contact.setName(cursor.getString(0));
			contacts.add(contact);
		}
		cursor.close();

		callerDatabase = new CallerDatabase(getActivity());
		adapter = new ContactAdapter(contacts, getActivity(), callerDatabase);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match the contacts list because the adapter was built from that list in order
		// and the view has no header rows.
		pickedNumber = contacts.get(position).getNumber();
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pickedNumber", pickedNumber);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, another request code or a result without data leaves the saved photos
		// untouched.
		if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null)
			return;

		Bitmap photo = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			photo = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// photo stays null when opening or reading the stream throws and when decodeStream cannot
		// decode the data; either way only the toast shows.
		if (photo != null) {
			callerDatabase.savePhoto(pickedNumber, photo);
			adapter.notifyDataSetChanged();
		} else {
			ToastHelper.show(getActivity(), "image could not be loaded");
		}
	}
}

/*
 * Binds a list of ContactInfo entries to rows of the contact list layout. Each row shows the
 * contact's name and number in a font loaded once from the app's assets. Its picture is looked up
 * in CallerDatabase by phone number, with a bundled placeholder used when that lookup returns
 * null. Recycled row views are reused as they are, while their child views are looked up again on
 * every getView call.
 */
package com.quadalin.HDCallerID;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.CallerDatabase;

import java.util.ArrayList;

public final class ContactAdapter extends BaseAdapter {
	/**
	 * Holds only the bitmap of the row bound most recently; each getView call overwrites it.
	 */
	Bitmap cachedBitmap;
	LayoutInflater inflater;
	ArrayList<ContactInfo> contacts;
	CallerDatabase imageLoader;

	SharedPreferences prefs;
	Typeface typeface;
	Context context;

	public ContactAdapter(ArrayList<ContactInfo> contacts, Context context,
			CallerDatabase imageLoader) {
		
		this.contacts = contacts;
		this.imageLoader = imageLoader;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = context.getSharedPreferences(PrefsHelper.holderName,
				Context.MODE_PRIVATE);
		// Loaded once here so that every row shares one Typeface instead of reading the asset for
		// each row.
		typeface = Typeface.createFromAsset(context.getAssets(), "font.otf");
	}

	@Override
	public final int getCount() {
		return contacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list contents
		// shift.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflation runs only for new rows; a recycled convertView already holds the layout and is
		// rebound in place.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.contact_list_item, null);

		ImageView contactIcon = (ImageView) convertView
				.findViewById(R.id.list_contact_icon);
		// Pictures are keyed by phone number, so two contacts with the same number show the same
		// thumbnail.
		cachedBitmap = imageLoader.getThumbnail(contacts.get(position)
				.getNumber());
		if (cachedBitmap == null)
			cachedBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.new_picture);
		
		contactIcon.setImageBitmap(cachedBitmap);

		TextView contactName = (TextView) convertView
				.findViewById(R.id.list_contact_name);
		TextView contactNumber = (TextView) convertView
				.findViewById(R.id.list_contact_number);

		contactName.setText(contacts.get(position).getName());
		contactNumber.setText(contacts.get(position).getNumber());

		contactName.setTypeface(typeface);
		contactNumber.setTypeface(typeface);

		return convertView;
	}
}

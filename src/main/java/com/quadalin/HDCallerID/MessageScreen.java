/*
 * Shows one incoming SMS on a full screen, built from the intent extras sms_number, sms_content
 * and sms_time. onCreate keeps the screen on, fills in the sender number, text and short time,
 * looks up a contact name for the number, falling back to "Unknown", and loads a stored photo or
 * the default image. All three buttons share clickListener, which first unlocks and finishes the
 * activity, then either opens a reply to the sender or opens the messaging app with the text
 * filled in for forwarding; dismiss does only the first part.
 */
package com.quadalin.HDCallerID;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.CallerDatabase;
import com.quadalin.HDCallerID.util.CircleImageView;
import com.quadalin.HDCallerID.util.ContactRecord;
import com.quadalin.HDCallerID.util.DateFormatter;
import com.quadalin.HDCallerID.util.SampleApplication;

/**
 * Activity used to display an incoming SMS in full screen.
 */
public class MessageScreen extends BaseActivity
{
	ContactRecord smsMessage;
	CircleImageView profileImage;
	TextView senderNameView, senderNumberView, timeView;
	TextView contentView;
	ImageButton forwardButton, replyButton;
	Button dismissButton;
	CallerDatabase callerDatabase;

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v)
		{
			// finish only marks the activity for closing, so the startActivity calls below still
			// run after it.
			unlockScreen();
			finish();

			if(v == replyButton)
			{
				// An sms: URI built from the sender's number addresses the reply to that sender.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", smsMessage.getNumber(), null));
				startActivity(smsIntent);// Open message dialogue box to reply
			}
			else if(v == forwardButton)
			{
				// The forward intent carries no recipient, only the message body under sms_body,
				// and uses the mms-sms directory type to reach the messaging app.
				Intent msg = new Intent(Intent.ACTION_VIEW);
				msg.putExtra("sms_body", smsMessage.getContent());
				msg.setType("vnd.android-dir/mms-sms");
				startActivity(msg);// open message dialogue box to forward the selected message
			}
		}
	};

	@Override
	protected void onCreate(final Bundle instance)
	{
		super.onCreate(instance);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		Bundle b = getIntent().getExtras();
		callerDatabase = new CallerDatabase(this);
		// The extras must hold the number, content and time keys, because the record is built from
		// them before any view is set up.
		smsMessage = new ContactRecord(b.getString("sms_number"), b.getString("sms_content"), b.getLong("sms_time"));

		setContentView(R.layout.sms_screen);

		//Initialization of Views
		senderNameView = (TextView) findViewById(R.id.sms_sender_name);
		senderNumberView = (TextView) findViewById(R.id.sms_sender_number);
		timeView = (TextView) findViewById(R.id.sms_time);
		contentView = (TextView) findViewById(R.id.sms_content);

		forwardButton = (ImageButton) findViewById(R.id.sms_fwd);
		replyButton = (ImageButton) findViewById(R.id.sms_reply);
		dismissButton = (Button) findViewById(R.id.sms_dismiss);

		profileImage = (CircleImageView) findViewById(R.id.profile_pic_sms);
		senderNumberView.setText(smsMessage.getNumber());
		contentView.setText(smsMessage.getContent());
		timeView.setText(DateFormatter.formatShortTime(smsMessage.getTimestamp()));

		SampleApplication appState = ((SampleApplication) getApplication());
		senderNameView.setTypeface(appState.getPrimaryFont());
		senderNumberView.setTypeface(appState.getSecondaryFont());
		timeView.setTypeface(appState.getSecondaryFont());
		contentView.setTypeface(appState.getHeaderFont());
		dismissButton.setTypeface(appState.getSecondaryFont());

		String sender = smsMessage.getNumber();
		// show contact name on UI
		Uri name = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sender));
		// The first row that matches the number gives the display name; with no match or an empty
		// name the sender is shown as "Unknown".
		if(name != null)
		{
			String contactName = null;
			Cursor contactLookup = getContentResolver().query(name, null, null, null, null);
			if(contactLookup.moveToFirst())
			{
				contactName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			contactLookup.close();

			if (contactName != null && !contactName.equalsIgnoreCase(""))
			{
				senderNameView.setText(contactName);
			}
			else
			{
				senderNameView.setText("Unknown");
			}
		}

		// A photo stored for the number takes priority over the default image chosen in
		// preferences.
		Bitmap photo = callerDatabase.getPhoto(smsMessage.getNumber());
		if(photo != null)
		{
			// callers photo is saved in DB
			profileImage.setImageBitmap(photo);
		}
		else
		{
			// Load the default stock image
			profileImage.setImageResource(PrefsHelper.getDefaultImageId(MessageScreen.this));
		}


		forwardButton.setOnClickListener(clickListener);
		replyButton.setOnClickListener(clickListener);
		dismissButton.setOnClickListener(clickListener);

		applyWindowSettings();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SampleApplication.disableKeyguard();
	}
}

/*
 * Turns an incoming SMS broadcast into a MessageScreen launch unless the message screen preference
 * is off. The PDUs of one broadcast are decoded in order and their bodies are joined into one
 * text. Sender and time come from the first part. The result is packed into a ContactRecord and
 * then copied into the activity's extras.
 */
package com.quadalin.HDCallerID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.quadalin.HDCallerID.util.ContactRecord;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals(
				"android.provider.Telephony.SMS_RECEIVED"))
			return;

		SharedPreferences prefs = context.getSharedPreferences(
				PrefsHelper.holderName, Context.MODE_PRIVATE);

		// Defaults to true, so messages are shown until the setting is turned off.
		if (!prefs.getBoolean(PrefsHelper.messageScreen, true))
			return;

		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;

		Object[] pdu = (Object[]) bundle.get("pdus");
		if (pdu.length == 0)
			return;

		SmsMessage[] message = new SmsMessage[pdu.length];
		StringBuilder builder = new StringBuilder();
		String number = null;
		long timestamp = 0;
		for (int i = 0; i < pdu.length; i++) {
			message[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
			// A long message arrives as several PDUs from one sender. Only the first PDU sets the
			// number and timestamp; for example, two parts give one joined body stamped with the
			// first part's time.
			if (number == null) {
				number = message[i].getOriginatingAddress();
				timestamp = message[i].getTimestampMillis();
			}

			builder.append(message[i].getMessageBody());
		}
		ContactRecord record = new ContactRecord(number, builder.toString(),
				timestamp);

		Intent messageIntent = new Intent(context, MessageScreen.class);
		messageIntent.putExtra("sms_number", record.getNumber());
		messageIntent.putExtra("sms_content", record.getContent());
		messageIntent.putExtra("sms_time", record.getTimestamp());
		// A receiver's context has no activity task, so starting an activity from it needs this
		// flag.
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(messageIntent);
	}
}

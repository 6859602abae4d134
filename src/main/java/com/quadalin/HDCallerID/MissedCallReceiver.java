package com.quadalin.HDCallerID;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.SampleApplication;

/**
 * Activity shown after a ringing call went unanswered: the caller, with call back and dismiss.
 */
public class MissedCallReceiver extends BaseActivity implements View.OnClickListener
{
	String number;

	@Override
	protected void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.missed_call_screen);

		number = getIntent().getStringExtra("number");
		((TextView) findViewById(R.id.missed_caller_number)).setText(number);
		showCaller(number, (TextView) findViewById(R.id.missed_caller_name), (ImageView) findViewById(R.id.missed_caller_photo));

		findViewById(R.id.call_back).setOnClickListener(this);
		findViewById(R.id.missed_dismiss).setOnClickListener(this);
		applyWindowSettings();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SampleApplication.disableKeyguard();
	}

	/** Both buttons unlock and finish first; call back then opens the dialer on the number. */
	@Override
	public void onClick(View view)
	{
		unlockScreen();
		finish();

		if(view.getId() == R.id.call_back)
		{
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
		}
	}
}

package com.quadalin.HDCallerID;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalin.HDCallerID.util.DateFormatter;

/**
 * Full screen shown during an outgoing call: the callee, a call timer and an end button. The
 * call is ended once it passes the outgoing limit, when that limit is enabled.
 */
public class OutgoingScreen extends BaseActivity implements View.OnClickListener
{
	TextView callTimeView;
	boolean limitEnabled;
	int autoEndMillis;
	long callStartTime;
	final Handler timerHandler = new Handler();

	/** Redraws the call timer once a second until the limit ends the call. */
	Runnable timerTask = new Runnable()
	{
		@Override
		public final void run()
		{
			long elapsed = SystemClock.uptimeMillis() - callStartTime;
			if(limitEnabled && elapsed > autoEndMillis)
			{
				endCall();
				return;
			}
			callTimeView.setText(DateFormatter.formatElapsed(elapsed));
			timerHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.outgoing_screen);
		// OutgoingCallReceiver closes this screen when the call goes idle.
		DateFormatter.lastScreen = this;

		String number = getIntent().getStringExtra("number");
		((TextView) findViewById(R.id.outgoing_number)).setText(number);
		showCaller(number, (TextView) findViewById(R.id.outgoing_name), (ImageView) findViewById(R.id.outgoing_photo));
		findViewById(R.id.outgoing_end).setOnClickListener(this);

		limitEnabled = getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE)
				.getBoolean(PrefsHelper.isOutgoingLimitEnable, false);
		autoEndMillis = PrefsHelper.getOutgoingLimit(this) * 60 * 1000;
		callTimeView = (TextView) findViewById(R.id.outgoing_time);
		callStartTime = SystemClock.uptimeMillis();
		timerTask.run();
		applyWindowSettings();
	}

	@Override
	public void onClick(View view)
	{
		endCall();
	}

	@Override
	protected void onDestroy()
	{
		timerHandler.removeCallbacks(timerTask);
		if(DateFormatter.lastScreen == this)
		{
			DateFormatter.lastScreen = null;
		}
		super.onDestroy();
	}
}

/*
 * A dialog for choosing a minute limit for incoming or outgoing calls, shown as previous, current
 * and next values in three rows. The middle text holds the current value. onClick parses it, moves
 * it by one within minValue and maxValue, and redraws all three rows. It then calls applyLimit,
 * which saves the value, with the limit enabled, through PrefsHelper and updates the preference's
 * summary.
 */
package com.quadalin.HDCallerID;

import android.app.Activity;
import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class LimitPickerDialog extends Dialog implements View.OnClickListener {
	
	ImageButton upButton, downButton;
	TextView upText, midText, downText;
	Activity activity;
	
	int minValue = 5;
	int maxValue = 250;
	boolean incomingFlag = false;
	CheckBoxPreference preference;
	
	public LimitPickerDialog(CheckBoxPreference preference,Activity activity,String name,boolean flag) {
		super(activity);
		this.preference = preference;
		this.activity = activity;
		incomingFlag = flag;
        this.setContentView(R.layout.limit_time_picker);
        this.setTitle("Limit for "+name);
        
        upButton = (ImageButton) findViewById(R.id.up_btn);
        downButton = (ImageButton) findViewById(R.id.down_btn);
        upText = (TextView) findViewById(R.id.up_text);
        midText = (TextView) findViewById(R.id.mid_text);
        downText = (TextView) findViewById(R.id.down_text);
        
        // These override the field initialisers, so the range in use is 1 to 60 minutes.
        minValue = 1;
        maxValue = 60;
        
        upText.setText(minValue+"");
        midText.setText((minValue+1)+"");
        downText.setText((minValue+2)+"");
        
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        // Opening the dialog saves the starting middle value of 2 at once, so a limit is stored
        // even if no button is pressed.
        applyLimit(minValue+1);
	}
	
	public final void display() {
        this.show();
    }
	
	private void applyLimit(int value) {
		
		if(incomingFlag) {
			PrefsHelper.setIncomingLimit(activity, true, value);
		} else {
			PrefsHelper.setOutgoingLimit(activity, true, value);
		}
		
		preference.setSummaryOn(value+" min");
	}

	@Override
	public final void onClick(View v) {
		
		int current = Integer.parseInt(String.valueOf(midText.getText()));
		
		if(v == upButton) {
			
			// Example: at 59 the up button shows 59, 60 and 61 and saves 60; at 60 it does
			// nothing.
			if(current < maxValue){
				
				current ++;
				upText.setText((current-1)+"");
				midText.setText(current+"");
				downText.setText((current+1)+"");
				applyLimit(current);
			}
		}
		
		if(v == downButton) {
			
			if(current > minValue){
				
				current --;
				upText.setText((current-1)+"");
				midText.setText(current+"");
				downText.setText((current+1)+"");
				applyLimit(current);
			}
		}
	}
}

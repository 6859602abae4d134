/*
 * The settings activity. It hosts a preference fragment in R.id.container and shows an offerwall
 * ad on creation and again on every preference click. The activity stores itself in a static
 * field, so the static ad helpers called from the nested fragment act on the most recently created
 * instance. PrefsFragment maps each preference key to an action. Checkbox keys write booleans into
 * the PrefsHelper file. The photo and note keys push other fragments onto the back stack. The
 * limit keys open LimitPickerDialog or clear the limit. The share, rate and more keys start
 * intents only when NetworkHelper reports a connection.
 */
package com.quadalin.HDCallerID;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.NetworkHelper;
import com.common.ToastHelper;
import com.quadalin.HDCallerID.featured.FeaturedApp;
import com.quadalin.HDCallerID.featured.FeaturedAppDialog;
import com.quadalin.HDCallerID.util.CallerDatabase;
import com.quadalin.HDCallerID.util.PreferenceFragment;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;

import java.util.ArrayList;

public class Setting extends BaseActivity {

	/**
	 * Static so that the fragment's callbacks can reach the activity; each onCreate replaces it.
	 */
	static Activity activity;
	/**
	 * Serves both as this fragment's tag and as the back-stack name for every screen pushed from
	 * the settings list.
	 */
	static String settingFragTag = "settingFrag";
	String imageFragTag = "imageFrag";
	String defaultFragTag = "defaultFrag";
	String viewNoteFragTag = "viewNoteFrag";
	LinearLayout nativeLayout;
	float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = Setting.this;
		setContentView(R.layout.activity_main);
		density = getResources().getDisplayMetrics().density;
		nativeLayout = (LinearLayout) findViewById(R.id.native_layout);

		// setting fragment... (re-created from saved state, the list is restored with it)
		if (savedInstanceState == null) {
			FragmentTransaction trans = this.getSupportFragmentManager()
					.beginTransaction();
			trans.add(R.id.container, new PrefsFragment(), settingFragTag);
			trans.commit();
		}

		// The ready callback does nothing. It is registered before init, so it is in place when
		// loadAd runs.
		MobileCore.setOfferwallReadyListener(new OnReadyListener() {

			@Override
			public void onReady(MobileCore.AD_UNITS adUnit) {
			}
		});

		// Load and then show, in this order. showAd runs right after init without waiting for the
		// ready callback.
		loadAd();
		showAd();
	}

	/**
	 * Readies the offerwall with the ad service, for the most recently created settings screen.
	 */
	static void loadAd() {
		MobileCore.init(activity, MobileCore.AD_UNITS.OFFERWALL);
	}

	/**
	 * Shows the offerwall on the most recently created settings screen.
	 */
	static void showAd() {
		MobileCore.showOfferWall(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A static nested class, so the framework can re-create the fragment after a state restore
	 * without an enclosing activity instance.
	 */
	public static class PrefsFragment extends PreferenceFragment implements
			Preference.OnPreferenceClickListener {

		/**
		 * These keys name the preferences in this list. They differ from the PrefsHelper keys, so
		 * each checkbox's own state and the flag the rest of the app reads are separate entries,
		 * kept in step by onPreferenceClick.
		 */
		private String incomingKey = "incoming_key";
		private String outgoingKey = "outgoing_key";
		private String messageKey = "message_key";
		private String missedKey = "missed_key";
		private String choosePhotoKey = "choose_contact_photo";
		private String defaultPhotoKey = "choose_default_photo";
		private String viewNoteKey = "view_note_key";
		private String incomingLimitKey = "incoming_call_limit";
		private String outgoingLimitKey = "outgoing_call_limit";
		private String featuredAppKey = "featured_app_key";
		private String shareKey = "share_key";
		private String rateKey = "rate_key";
		private String moreKey = "more_key";

		CheckBoxPreference incomingLimitPref, outgoingLimitPref;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.a();
			// Kept as fields only to set their summaries below; the click handler uses the
			// preference passed to it.
			incomingLimitPref = (CheckBoxPreference) a(incomingLimitKey);
			outgoingLimitPref = (CheckBoxPreference) a(outgoingLimitKey);

			// click listener...
			a(incomingKey).setOnPreferenceClickListener(this);
			a(outgoingKey).setOnPreferenceClickListener(this);
			a(messageKey).setOnPreferenceClickListener(this);
			a(missedKey).setOnPreferenceClickListener(this);
			a(choosePhotoKey).setOnPreferenceClickListener(this);
			a(viewNoteKey).setOnPreferenceClickListener(this);
			a(defaultPhotoKey).setOnPreferenceClickListener(this);
			a(incomingLimitKey).setOnPreferenceClickListener(this);
			a(outgoingLimitKey).setOnPreferenceClickListener(this);
			a(featuredAppKey).setOnPreferenceClickListener(this);
			a(shareKey).setOnPreferenceClickListener(this);
			a(rateKey).setOnPreferenceClickListener(this);
			a(moreKey).setOnPreferenceClickListener(this);

			// The summaries show the saved minutes, for example "0 min" before any limit is
			// chosen. LimitPickerDialog updates them as the value changes.
			incomingLimitPref.setSummaryOn(PrefsHelper
					.getIncomingLimit(getActivity()) + " min");
			outgoingLimitPref.setSummaryOn(PrefsHelper
					.getOutgoingLimit(getActivity()) + " min");
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Runs before any key check, so a tap on any preference also shows the offerwall.
			Setting.loadAd();
			Setting.showAd();

			// Keys are compared ignoring case. The checkbox has already toggled when this listener
			// runs, so isChecked gives the new state, which is copied into the matching
			// PrefsHelper flag.
			if (preference.getKey().equalsIgnoreCase(incomingKey)) {
				boolean val = ((CheckBoxPreference) preference).isChecked();
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences(
						PrefsHelper.holderName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PrefsHelper.incomingScreen, val);
				editor.commit();
			} else if (preference.getKey().equalsIgnoreCase(outgoingKey)) {
				boolean val = ((CheckBoxPreference) preference).isChecked();
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences(
						PrefsHelper.holderName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PrefsHelper.outgoingScreen, val);
				editor.commit();
			} else if (preference.getKey().equalsIgnoreCase(missedKey)) {
				boolean val = ((CheckBoxPreference) preference).isChecked();
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences(
						PrefsHelper.holderName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PrefsHelper.missedScreen, val);
				editor.commit();
			} else if (preference.getKey().equalsIgnoreCase(messageKey)) {
				boolean val = ((CheckBoxPreference) preference).isChecked();
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences(
						PrefsHelper.holderName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PrefsHelper.messageScreen, val);
				editor.commit();
			} else if (preference.getKey().equalsIgnoreCase(choosePhotoKey)) {
				// Replaces the settings list with the contact chooser; the back-stack entry lets
				// Back return to the list.
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new ContatctListFrag());
				transaction.addToBackStack(settingFragTag);
				transaction.commit();
			} else if (preference.getKey().equalsIgnoreCase(defaultPhotoKey)) {
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new ChooseDefaultImage());
				transaction.addToBackStack(settingFragTag);
				transaction.commit();
			} else if (preference.getKey().equalsIgnoreCase(viewNoteKey)) {
				// Notes are loaded first, so an empty list gives a toast instead of an empty
				// screen. The loaded list is passed into the new fragment.
				CallerDatabase db = new CallerDatabase(getActivity());
				ArrayList<CallNote> noteList = db.getNotes();
				if (noteList.size() > 0) {
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					transaction
							.replace(R.id.container, new NoteViewFragment(
									noteList));
					transaction.addToBackStack(settingFragTag);
					transaction.commit();
				} else {
					ToastHelper.show(getActivity(), "no notes are there..!");
				}
			} else if (preference.getKey().equalsIgnoreCase(incomingLimitKey)) {

				// Checking opens the picker, which saves a limit as soon as it opens. Unchecking
				// stores the limit as disabled with 0 minutes.
				if (((CheckBoxPreference) preference).isChecked()) {
					new LimitPickerDialog(((CheckBoxPreference) preference),
							getActivity(), "Incoming call", true).display();
				} else
					PrefsHelper.setIncomingLimit(getActivity(), false, 0);

			} else if (preference.getKey().equalsIgnoreCase(outgoingLimitKey)) {

				if (((CheckBoxPreference) preference).isChecked()) {
					new LimitPickerDialog(((CheckBoxPreference) preference),
							getActivity(), "Outgoing call", false).display();
				} else
					PrefsHelper.setOutgoingLimit(getActivity(), false, 0);

			} else if (preference.getKey().equalsIgnoreCase(featuredAppKey)) {
				// The dialog receives a one-entry list built here on each click.
				ArrayList<FeaturedApp> appList = new ArrayList<FeaturedApp>();
				appList.add(new FeaturedApp("",
						"com.candy.hundredballs"));

				FeaturedAppDialog dialog = new FeaturedAppDialog(getActivity(),
						appList, "Our Featured Apps");
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			} else if (preference.getKey().equalsIgnoreCase(shareKey)) {
				// share the store link through a chooser
				Context context = getActivity();
				// Share, rate and more each check connectivity first and show the same long toast
				// when offline.
				if (NetworkHelper.isConnected(context)) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The shared text is the store page for this app's own package, so it follows
				// whatever package name the build uses.
				String shareBody = "https://play.google.com/store/apps/details?id="+context.getPackageName();
				// Add data to the intent, the receiving app will decide
				// what to do with it.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, ""); // EXTRA_SUBJECT
				shareIntent
						.putExtra(Intent.EXTRA_TEXT, shareBody); // EXTRA_TEXT

				Intent intent = Intent.createChooser(shareIntent,
						"Share using");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				}
				else {
					Toast.makeText(context, "please enable internet setting first.!!", Toast.LENGTH_LONG).show();
				}
			} else if(preference.getKey().equalsIgnoreCase(rateKey)) {
				Context context = getActivity();
				if (NetworkHelper.isConnected(context)) {
				// The market scheme opens the store's details page for this package directly
				// rather than in a browser.
				final Intent RateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+context.getPackageName()));
				RateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(RateIntent);
				}
				else {
					Toast.makeText(context, "please enable internet setting first.!!", Toast.LENGTH_LONG).show();
				}
			} else if(preference.getKey().equalsIgnoreCase(moreKey)) {
				if (NetworkHelper.isConnected(getActivity())) {
				String url = "market://search?q=pub:";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url
						+ "Sample+Studio"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Unlike share and rate, this uses the fragment's startActivity, but the intent
				// still carries the NEW_TASK flag.
				startActivity(i);
				}
				else {
					Toast.makeText(getActivity(), "please enable internet setting first.!!", Toast.LENGTH_LONG).show();
				}
			}
			// Returns true for every key, including keys no branch matches, so each click counts
			// as handled.
			return true;
		}
	}
}

package com.quadalin.HDCallerID.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadalin.HDCallerID.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support-library fragment showing the app's preferences XML as a list. The support library has
 * no preference fragment, so this one hosts the PreferenceScreen itself. PreferenceManager's
 * constructor and inflater are hidden on devices, so they are reached by reflection, as the
 * platform's own PreferenceFragment reaches them from inside the framework.
 */
public class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;
	private PreferenceScreen preferenceScreen;

	/**
	 * Loads the preferences XML; call it from onCreate, before a(key).
	 */
	public final void a() {
		try {
			Constructor<PreferenceManager> constructor = PreferenceManager.class
					.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			PreferenceManager manager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);

			Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
					Context.class, int.class, PreferenceScreen.class);
			inflate.setAccessible(true);
			preferenceScreen = (PreferenceScreen) inflate.invoke(manager, getActivity(),
					R.xml.preferences, null);
		} catch (Exception e) {
			throw new IllegalStateException("preferences could not be loaded", e);
		}
	}

	/**
	 * Returns the preference with the given key, or null when there is none.
	 */
	public final Preference a(String key) {
		return preferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A row click reaches the preference: a checkbox toggles, then its click listener runs.
		ListView listView = new ListView(getActivity());
		listView.setId(android.R.id.list);
		preferenceScreen.bind(listView);
		return listView;
	}
}

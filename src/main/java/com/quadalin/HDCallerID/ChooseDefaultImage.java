package com.quadalin.HDCallerID;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the bundled default images; the one tapped becomes the photo of callers who have none,
 * and the settings list comes back.
 */
public class ChooseDefaultImage extends Fragment implements View.OnClickListener {

	static final int[] IMAGES = { R.drawable.defalt_img1, R.drawable.defalt_img2,
			R.drawable.defalt_img3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER);
		for (int image : IMAGES) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(image);
			imageView.setPadding(16, 16, 16, 16);
			imageView.setTag(image);
			imageView.setOnClickListener(this);
			// the three share the width, each scaled down to its share
			imageView.setAdjustViewBounds(true);
			layout.addView(imageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return layout;
	}

	@Override
	public void onClick(View view) {
		getActivity().getSharedPreferences(PrefsHelper.holderName, Context.MODE_PRIVATE)
				.edit().putInt(PrefsHelper.defaultImageID, (Integer) view.getTag()).commit();
		getActivity().getSupportFragmentManager().popBackStack();
	}
}

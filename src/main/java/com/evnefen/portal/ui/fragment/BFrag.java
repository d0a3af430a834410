/*
 * Fragment whose view is a plain View filling its container with the system light blue colour.
 * There is no other content or logic.
 */
package com.evnefen.portal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BFrag extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both dimensions are MATCH_PARENT, so the coloured View fills its container.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		View v = new View(getActivity());
		v.setLayoutParams(params);

		v.setBackgroundResource(android.R.color.holo_blue_light);
		return v;
	}


}

/*
 * Fragment whose view is a blank white View filling its container. Each time the view is created,
 * it shows the message field as a long toast.
 */
package com.evnefen.portal.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

public class AFrag extends Fragment {
	private String message;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		View v = new View(getActivity());
		v.setLayoutParams(params);
		v.setBackgroundResource(android.R.color.white);

		// Runs on every onCreateView, so the toast shows again whenever the view is rebuilt.
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		return v;
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

}

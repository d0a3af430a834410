/*
 * Fragment that builds a row of three images, all loaded from the same showImageUrl string
 * resource. The images sit inside a separately inflated fl_detail_appscreen view, which is then
 * added to the fragment's fl_screen frame.
 */
package com.evnefen.portal.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnefen.portal.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContextUtil;
import unnamed.ImageLoaderHelper;

@SuppressLint("NewApi")
public class ShowImage extends Fragment{
	private View rootview;
	
	private LinearLayout appScreenLayout;
	private FrameLayout screenFrame;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fl_showimage, container, false);
        screenFrame = (FrameLayout) rootview.findViewById(R.id.fl_screen);
        // The list holds the same resource URL three times.
        List<String> paths = new ArrayList<String>();
        paths.add(getString(R.string.showImageUrl));
        paths.add(getString(R.string.showImageUrl));
        paths.add(getString(R.string.showImageUrl));
        // Inflated through AppContextUtil rather than the inflater passed in; the view has no
        // parent until screenFrame.addView below.
        View view = AppContextUtil.inflateView(R.layout.fl_detail_appscreen);
        appScreenLayout = (LinearLayout) view.findViewById(R.id.fl_app_screen);
        for (String iconPath:paths){
            ImageView iconImage = new ImageView(this.getActivity());
			// Each image wraps its content, with margins of 4dp left and right and 1dp top and
			// bottom, converted to pixels by dpToPx.
			LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ivLp.setMargins(
					AppContextUtil.dpToPx(4),
            		AppContextUtil.dpToPx(1),
            		AppContextUtil.dpToPx(4),
            		AppContextUtil.dpToPx(1));
            // An empty path skips both loading and adding, so an empty resource leaves the row
            // with no images.
            if (!iconPath.isEmpty()){
                ImageLoaderHelper.displayImage(iconImage, iconPath);
                appScreenLayout.addView(iconImage, ivLp);
            }
        }
        screenFrame.addView(view);
        return rootview;
    }
}

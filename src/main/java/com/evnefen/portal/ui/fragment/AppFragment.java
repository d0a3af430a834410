/*
 * Shows an app list in a MyListView. The data comes from AppListTask and is mapped to a
 * ContentPager state. On each resume it also sends a queryAppTypes request through the base
 * class's handler, and onRequestResult shows the response text as a short toast.
 */
package com.evnefen.portal.ui.fragment;

import android.view.View;
import android.widget.Toast;

import com.evnefen.portal.base.BaseFragment;
import com.evnefen.portal.model.AppInfo;
import com.evnefen.portal.ui.view.ContentPager;
import com.evnefen.portal.ui.view.MyListView;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.AppContextUtil;
import unnamed.AppInfoAdapter;
import unnamed.AppListTask;

public class AppFragment extends BaseFragment {

	AppInfoAdapter adapter;
	MyListView listView;
	private String typeKey;
	private List<AppInfo> appList;

	@Override
	protected ContentPager.ResultState loadState() {
		AppListTask task = new AppListTask();
		appList = task.load(0);
		// appList is stored before its state is resolved, because createContentView builds the
		// adapter from this same field.
		return resolveState(appList);
	}

	@Override
	protected View createContentView() {
		listView = new MyListView(AppContextUtil.getContext());
		// Relies on loadState having run first; otherwise the adapter gets whatever appList holds
		// at that moment.
		adapter = new AppInfoAdapter(appList);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	protected void onRequestResult(int whatCode, int resultCode, String resJson) {
		Toast.makeText(getActivity().getApplicationContext(), resJson,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		typeKey = "appTypeList";
		// Sent on every resume, so the toast appears each time the fragment comes back.
		ApiRequests.queryAppTypes(AppContextUtil.getContext(), handler, null);
	}

}

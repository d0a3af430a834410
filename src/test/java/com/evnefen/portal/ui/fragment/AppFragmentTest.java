package com.evnefen.portal.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnefen.portal.Loop;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppServer;

/** The app list page, hosted the way a screen would host it, against the local app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(new File("stubs/data"));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loadsFirstPageThenNextPageFromLoadMoreRow() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AppFragment page = new AppFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// the fragment manager wraps the page's view in a frame
		final ViewGroup pager = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
		// children: error, empty, loading, then the list once loaded
		assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());

		Loop.until(() -> pager.getChildCount() == 4);
		assertEquals(View.GONE, pager.getChildAt(2).getVisibility());
		final ListView list = (ListView) pager.getChildAt(3);
		assertEquals(21, list.getCount()); // 20 apps and the "load more" row
		assertEquals("示例应用20", ((AppInfo) list.getItemAtPosition(19)).getName());

		list.setSelection(20);
		Loop.until(() -> list.getCount() == 22);
		assertEquals("示例应用21", ((AppInfo) list.getItemAtPosition(20)).getName());
		list.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		// the last page was short: the row shows no "load more" text
		TextView more = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.txt_hasmore);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(22, list.getCount());
	}
}

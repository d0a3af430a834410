package com.evnefen.portal.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evnefen.portal.Loop;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInfo;
import com.evnefen.portal.ui.view.ContentPager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.AppServer;
import unnamed.DownloadManager;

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

	/** The download manager lives on across tests: it forgets their rows and downloads. */
	@Before
	@After
	public void forgetDownloads() throws Exception {
		// storage mounted, as on a device, so that the manager makes its folder when first used
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String name : new String[] {"listeners", "downloadInfos"}) {
			Field field = DownloadManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(DownloadManager.getInstance(), name.equals("listeners") ? new ArrayList<>() : new HashMap<>());
		}
	}

	/** Hosts the page; returns its frame of error, empty, loading and (once loaded) list views. */
	private static ViewGroup openPage() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AppFragment page = new AppFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// now, not on an idle looper that might already show the loaded list
		host.getSupportFragmentManager().executePendingTransactions();
		// the fragment manager wraps the page's view in a frame
		return (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
	}

	@Test
	public void loadsFirstPageThenNextPageFromLoadMoreRow() {
		final ViewGroup pager = openPage();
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

		// loading again replaces the list instead of piling a new one on the old
		((ContentPager) pager).reload();
		Loop.until(() -> pager.getChildAt(2).getVisibility() == View.GONE);
		assertEquals(4, pager.getChildCount());
	}

	@Test
	public void rowButtonDownloadsInstallsAndRetries() throws Exception {
		ViewGroup pager = openPage();
		Loop.until(() -> pager.getChildCount() == 4);
		ListView list = (ListView) pager.getChildAt(3);
		AppInfo app = (AppInfo) list.getItemAtPosition(0);
		Button button = (Button) list.getChildAt(0).findViewById(R.id.btn_download);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		assertEquals("0%", button.getText().toString());
		Loop.until(() -> button.getText().toString().equals("安装"));
		String path = DownloadManager.getInstance().getDownloadInfo(app).getPath();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/appserver", app.getDownloadUrl())),
				Files.readAllBytes(Paths.get(path)));
		button.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("file://" + path, install.getDataString());

		// a file the server lacks: failed, and a tap tries again
		((AppInfo) list.getItemAtPosition(1)).setDownloadUrl("apk/none.apk");
		Button failing = (Button) list.getChildAt(1).findViewById(R.id.btn_download);
		failing.performClick();
		Loop.until(() -> failing.getText().toString().equals("下载失败，重试"));
		failing.performClick();
		assertEquals("0%", failing.getText().toString());
		Loop.until(() -> failing.getText().toString().equals("下载失败，重试"));
	}
}

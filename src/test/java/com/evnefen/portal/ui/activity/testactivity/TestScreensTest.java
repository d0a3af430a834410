/*
 * Drives two test screens under Robolectric. Tapping A's textView1 sends sign-in requests to a
 * stub management server that is started from a properties file, and the answers show up as
 * toasts. Tapping B's button1 starts AppStoreActivity. The A test follows A's start of the home
 * screen, waits until three expected toast texts appear, and then checks their order and that the
 * server recorded two login requests.
 */
package com.evnefen.portal.ui.activity.testactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import com.evnefen.portal.Loop;
import com.evnefen.portal.R;
import com.evnefen.portal.ui.activity.AppStoreActivity;
import com.evnefen.portal.ui.activity.IndexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubs.ManagementServer;

/** The two test screens: A's queued sign-in requests, B's way into the app store. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	@Test
	public void aSendsItsTwoSignInRequestsOneAfterTheOther() throws Exception {
		ManagementServer server = new ManagementServer(new File("stubs/data/management.properties")).start();
		// The finally block stops the server even when an assertion or the wait fails, so the next
		// test can start its own.
		try {
			A a = Robolectric.buildActivity(A.class).setup().get();
			a.findViewById(R.id.textView1).performClick();
			// A leaves for the home screen at once; the system starts it, the answers still reach A
			Intent home = shadowOf(a).getNextStartedActivity();
			Robolectric.buildActivity(IndexActivity.class, home).setup();
			String answer = "{\"status\":\"error\",\"info\":\"用户名或密码错误\"}";
			List<String> shown = new ArrayList<>();
			Loop.until(() -> {
				// The list is rebuilt on every pass, so toasts counted on an earlier pass are not
				// counted twice, and toasts with other texts are ignored.
				shown.clear();
				for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
					// A toast's text is read by reflection from the private text field of its
					// shadow.
					String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
					if (text.equals(answer) || text.equals("请求到第二个了哈哈哈哈")) {
						shown.add(text);
					}
				}
				return shown.size() == 3;
			});
			// the second request goes out only on the answer to the first
			assertEquals(Arrays.asList(answer, "请求到第二个了哈哈哈哈", answer), shown);
			// The server's count confirms that both answers came from real requests rather than
			// one answer shown twice.
			assertEquals(2, server.received("login").size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void bOpensTheAppStore() {
		B b = Robolectric.buildActivity(B.class).setup().get();
		b.findViewById(R.id.button1).performClick();
		Intent started = shadowOf(b).getNextStartedActivity();
		// Only the target class is compared, not extras or flags.
		assertEquals(AppStoreActivity.class.getName(), started.getComponent().getClassName());
	}
}

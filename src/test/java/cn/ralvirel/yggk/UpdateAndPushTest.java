/*
 * Covers the update download service and the pushed article opened from the launch picture. The
 * first test drives AppUpdateService directly and checks the file it hands to the package
 * installer. The second taps the launch picture, follows into the article screen and then back to
 * the main screen.
 */
package cn.ralvirel.yggk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.ralvirel.yggk.main.news.PushNewsDetailWebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22, the update download, and J8, the pushed article behind the launch picture. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndPushTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, AppUpdateService.class)
				.putExtra("download_path", "http://d.portal.example/yggk/app/yggk.apk");
		AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().get();
		// create alone does not deliver the start intent, so onStartCommand is called by hand with
		// start id 1.
		service.onStartCommand(start, 0, 1);
		Intent[] install = new Intent[1];
		// The install request is started on the application, so it is read from the application's
		// shadow.
		assertTrue(Device.runUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));

		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The server answers with 65536 bytes whose text begins by naming the requested path,
		// which ties the file to this URL.
		assertEquals(65536, apk.length());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in update /yggk/app/yggk.apk"));
		assertTrue(Device.runUntil(() -> shadowOf(service).isStoppedBySelf()));
	}

	@Test
	public void launchPictureOpensThePushedArticleAndBackGoesHome() {
		Activity launcher = Device.launch();
		// The click listener is set only after loading, so the test waits for it before tapping.
		assertTrue(Device.runUntil(() -> launcher.findViewById(R.id.imageview_launcher_activity).hasOnClickListeners()));
		launcher.findViewById(R.id.imageview_launcher_activity).performClick();
		Activity push = Device.follow(launcher);
		assertTrue(push instanceof PushNewsDetailWebActivity);
		WebView web = (WebView) push.findViewById(R.id.news_detail_webview);
		assertEquals("http://news.portal.example/push/1261.html", web.getUrl());

		push.onBackPressed();
		assertTrue(push.isFinishing());
		// Back finishes the article screen and starts the main screen, which follow waits for.
		assertTrue(Device.follow(push) instanceof MainActivity);
	}
}

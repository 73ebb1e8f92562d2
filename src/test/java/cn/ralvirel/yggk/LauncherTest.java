/*
 * Checks the app's start from its launcher against the server that ServerRule runs for each test.
 * The tests cover the launch picture followed by the main screen, room made in a full on-disk
 * picture cache, the update offer, and an offline start that reuses the cached picture. Each test
 * launches through Device, waits with runUntil or follow, and then reads views, files or started
 * intents.
 */
package cn.ralvirel.yggk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;

import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapDiskCache;
import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapLruCache;
import cn.ralvirel.yggk.main.LauncherActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1: the app start from the launcher icon. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static ImageView picture(Activity launcher) {
		return (ImageView) launcher.findViewById(R.id.imageview_launcher_activity);
	}

	@Test
	public void launchShowsPictureThenMainScreen() {
		Activity launcher = Device.launch();
		assertTrue(launcher instanceof LauncherActivity);
		Activity main = Device.follow(launcher);
		assertTrue(main instanceof MainActivity);
		// follow destroyed the launcher because it was finishing, yet its ImageView still holds
		// the bitmap it showed.
		assertTrue(launcher.isFinishing());
		assertTrue(picture(launcher).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aRestartWithAFullPictureCacheMakesRoomForTheLaunchPicture() throws Exception {
		// eleven 1 MB pictures left by an earlier run fill the 10 MB picture cache
		File dir = new File(BitmapDiskCache.CACHE_DIR);
		dir.mkdirs();
		// Removes files left by earlier tests in the same run, so the count below covers only the
		// eleven and what the app writes.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		for (int i = 0; i < 11; i++) {
			File old = new File(dir, "old" + i + ".jpg");
			try (RandomAccessFile file = new RandomAccessFile(old, "rw")) {
				file.setLength(1024 * 1024);
			}
			// Times of 1000 to 11000 ms make old0 the oldest file and old10 the newest.
			old.setLastModified(1000L * (i + 1));
		}
		// the app starts in a new process: no picture cache in memory yet
		Field instance = BitmapDiskCache.class.getDeclaredField("diskCache");
		// The field is private, hence setAccessible; null as the first argument of set addresses a
		// static field.
		instance.setAccessible(true);
		instance.set(null, null);
		BitmapLruCache.getInstance().evictAll();

		Activity launcher = Device.launch();
		assertTrue(Device.runUntil(() -> picture(launcher).getDrawable() instanceof BitmapDrawable));
		// Eleven old files plus the launch picture make twelve, so ten left means at least two
		// went, old0, the oldest, among them.
		assertFalse(new File(dir, "old0.jpg").exists());
		assertEquals(10, dir.list().length);
	}

	@Test
	public void newerVersionAsksAndOkStartsTheDownload() {
		// Raising the version in the server's newest record above the one the app reports makes
		// the launcher offer an update.
		server.server().data.getAsJsonObject("newest").addProperty("version", 2);
		Activity launcher = Device.launch();
		assertTrue(Device.runUntil(() -> Device.dialog() != null));
		AlertDialog dialog = (AlertDialog) Device.dialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle(0) idles the looper once so the click's work runs before the started service is
		// read.
		Device.settle(0);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://d.portal.example/yggk/app/yggk.apk", service.getStringExtra("download_path"));
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void offlineLaunchShowsTheCachedPicture() {
		// the file cache is written only while external storage is mounted, as on a phone with a card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Device.follow(Device.launch());
		// The first launch, followed into the main screen, has written the picture to mounted
		// storage; then the server stops and the network is reported absent.
		server.server().stop();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Activity launcher = Device.launch();
		// The toast for a missing network is already shown when launch returns, before any looper
		// run.
		assertTrue(ShadowToast.showedToast("无网络连接"));
		assertTrue(Device.runUntil(() -> picture(launcher).getDrawable() instanceof BitmapDrawable));
		assertTrue(Device.follow(launcher) instanceof MainActivity);
	}
}

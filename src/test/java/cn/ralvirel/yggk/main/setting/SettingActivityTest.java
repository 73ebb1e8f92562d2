/*
 * Tests SettingActivity: the push checkbox, its stored state and whether push is applied when the
 * screen pauses, and the three outcomes of the update check. The update check can report the app
 * is the latest version, offer a newer one whose OK starts AppUpdateService, or report a network
 * failure. Each update-check step polls up to 200 × 50 ms, idling the main looper, until the
 * expected toast or dialog appears.
 */
package cn.ralvirel.yggk.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import cn.ralvirel.yggk.AppUpdateService;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.receiver.Utils;

import com.baidu.android.pushservice.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** J21: push off is kept and stops push work on leaving; on again starts it. */
	@Test
	public void pushSwitchIsKeptAndAppliedOnLeaving() {
		Application app = RuntimeEnvironment.getApplication();
		// Push work is started before the screen opens, and the first screen is expected to show
		// the box checked.
		PushManager.startWork(app, 0, "key");

		ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
		CheckBox box = (CheckBox) first.get().findViewById(R.id.push_news_check_box_setting_activity);
		assertTrue(box.isChecked());
		box.performClick();
		// The stored state and the bind value are checked only after pause, when the choice is
		// applied.
		first.pause();
		assertFalse(Utils.getCheckedState(app));
		assertEquals(0, Utils.getBind(app));

		// A new instance reads the stored state and shows the box unchecked, so the choice
		// persisted.
		ActivityController<SettingActivity> second = Robolectric.buildActivity(SettingActivity.class).setup();
		box = (CheckBox) second.get().findViewById(R.id.push_news_check_box_setting_activity);
		assertFalse(box.isChecked());
		box.performClick();
		second.pause();
		assertTrue(Utils.getCheckedState(app));
		assertEquals(1, Utils.getBind(app));
	}

	/** J21: check update says "已是最新版本" with no newer version; a newer one opens the dialog whose OK starts the download. */
	@Test
	public void checkUpdateTellsLatestOrOffersTheNewVersion() throws Exception {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		activity.findViewById(R.id.check_update_setting_activity).performClick();
		for (int i = 0; i < 200 && !ShadowToast.showedToast("已是最新版本"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("已是最新版本"));

		// Raises the newest version in the server's data to 2, which the test expects to be newer
		// than the app's own, so the next check offers an update.
		server.server().data.getAsJsonObject("newest").addProperty("version", 2);
		activity.findViewById(R.id.check_update_setting_activity).performClick();
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// OK on the dialog starts AppUpdateService with the download path as an extra.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://d.portal.example/yggk/app/yggk.apk", service.getStringExtra("download_path"));
	}

	/** A failed update check hides the progress bar and says so. */
	@Test
	public void failedUpdateCheckSaysSo() throws Exception {
		SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
		// The server stops only after the activity is set up, so only the update check meets the
		// failure.
		server.server().stop();
		activity.findViewById(R.id.check_update_setting_activity).performClick();
		for (int i = 0; i < 200 && !ShadowToast.showedToast("网络异常"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("网络异常"));
		// On failure the progress bar ends hidden (GONE).
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar_setting_activity).getVisibility());
	}
}

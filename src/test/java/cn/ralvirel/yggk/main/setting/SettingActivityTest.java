package cn.ralvirel.yggk.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.receiver.Utils;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** J21: push off is kept and stops push work on leaving; on again starts it. */
	@Test
	public void pushSwitchIsKeptAndAppliedOnLeaving() {
		Application app = RuntimeEnvironment.getApplication();
		PushManager.startWork(app, 0, "key");

		ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
		CheckBox box = (CheckBox) first.get().findViewById(R.id.push_news_check_box_setting_activity);
		assertTrue(box.isChecked());
		box.performClick();
		first.pause();
		assertFalse(Utils.getCheckedState(app));
		assertEquals(0, Utils.getBind(app));

		ActivityController<SettingActivity> second = Robolectric.buildActivity(SettingActivity.class).setup();
		box = (CheckBox) second.get().findViewById(R.id.push_news_check_box_setting_activity);
		assertFalse(box.isChecked());
		box.performClick();
		second.pause();
		assertTrue(Utils.getCheckedState(app));
		assertEquals(1, Utils.getBind(app));
	}
}

/*
 * Drives FeedBackActivity through its two edit fields and confirm button. A valid message is sent
 * off the main thread, so the test pumps the main looper until the thanks toast appears and then
 * reads what the server recorded. Invalid input is rejected during the click itself with a toast,
 * keeping what was typed and sending nothing.
 */
package cn.ralvirel.yggk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	private FeedBackActivity activity;

	/** J20: a good message reaches the server and thanks the user. */
	@Test
	public void goodMessageReachesServerAndThanks() throws Exception {
		activity = Robolectric.setupActivity(FeedBackActivity.class);
		send("查询页面很好用", "13812345678");
		// The loop sleeps 50 ms and idles the main looper up to 200 times, about ten seconds,
		// until the toast shows. If it never shows, the assertion below fails with the last toast
		// seen.
		for (int i = 0; i < 200 && !"感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The server keeps each feedback as a JSON object whose content and phone fields are read
		// here.
		assertEquals(1, server.server().feedback.size());
		assertEquals("查询页面很好用", server.server().feedback.get(0).get("content").getAsString());
		assertEquals("13812345678", server.server().feedback.get(0).get("phone").getAsString());
	}

	/** Empty content, empty contact and a bad mobile number each get their toast, keep what was typed and send nothing. */
	@Test
	public void badInputShowsItsToastAndSendsNothing() throws Exception {
		activity = Robolectric.setupActivity(FeedBackActivity.class);
		send("", "13812345678");
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		send("内容", "");
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		// This number has as many digits as the accepted one above yet is rejected, so the phone
		// check covers more than length.
		send("内容", "14812345678");
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals("内容", ((EditText) activity.findViewById(R.id.feed_back_content_editText)).getText().toString());
		assertEquals("14812345678", ((EditText) activity.findViewById(R.id.feed_back_contact_editText)).getText().toString());
		// The pause and idle give a send, had one been started, time to reach the server before
		// the check that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.server().feedback.isEmpty());
	}

	/**
	 * Fills both fields and clicks confirm, the same path a user takes, so validation toasts
	 * appear synchronously with the click.
	 */
	private void send(String content, String contact) {
		((EditText) activity.findViewById(R.id.feed_back_content_editText)).setText(content);
		((EditText) activity.findViewById(R.id.feed_back_contact_editText)).setText(contact);
		activity.findViewById(R.id.feed_back_confirme_button).performClick();
	}
}

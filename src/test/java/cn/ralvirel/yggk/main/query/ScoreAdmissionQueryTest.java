/*
 * Exercises QueryActivity's score and admission forms. open builds the form and, for admission,
 * switches its radio button. type fills name, ID number, admission number and captcha and presses
 * the button. submit then waits until the button is clickable again, which marks the end of the
 * request. result consumes the started intent and builds the result screen from it. The tests
 * cover successful results, validation errors that stop before any request, a reply arriving after
 * the form is destroyed, and the pages for unpublished or unknown records.
 */
package cn.ralvirel.yggk.main.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.util.Code;
import cn.ralvirel.yggk.main.home.QueryActivity;
import cn.ralvirel.yggk.main.query.cjcx.CjcxResultActivity;
import cn.ralvirel.yggk.main.query.lqcx.LqcxResultActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J9 and J10: the score and admission forms of QueryActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScoreAdmissionQueryTest {
	/**
	 * Each array holds name, ID number and admission number, in the order type fills its fields.
	 */
	private static final String[] ZHANG = {"张三", "410105200801011237", "27410101001"};	// scores, two schools
	private static final String[] LI = {"李四", "410102200803154566", "27410102002"};		// scores, no school
	private static final String[] WANG = {"王五", "110108200712247895", "27110108003"};	// nothing published

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Holds the controller from the latest open call, so replyAfterLeavingTheFormIsDropped can
	 * pause, stop and destroy that form.
	 */
	private ActivityController<QueryActivity> controller;

	/**
	 * With admission false the form stays as opened. With true the admission radio button is
	 * clicked, and the main looper is idled after each step so the form's changes are applied.
	 */
	private QueryActivity open(boolean admission) {
		controller = Robolectric.buildActivity(QueryActivity.class).setup();
		QueryActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		if (admission) {
			activity.findViewById(R.id.lq_query_radio_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * Waits up to 800 × 25 ms, idling the main looper each time, and fails if the button never
	 * becomes clickable.
	 */
	private void submit(Activity activity, String[] examinee, String captcha) throws InterruptedException {
		type(activity, examinee, captcha);
		// The button is clickable again once the task has ended, stopped or not.
		for (int i = 0; i < 800 && !activity.findViewById(R.id.button).isClickable(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.findViewById(R.id.button).isClickable());
	}

	/** Types the fields as a user does (captcha: the code the image shows, unless given) and presses 查询. */
	private void type(Activity activity, String[] examinee, String captcha) {
		// The order of ids matches the examinee arrays, so examinee[i] goes into ids[i].
		int[] ids = {R.id.name_editText, R.id.idcard_editText, R.id.admission_editText};
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(examinee[i]);
		}
		EditText code = (EditText) activity.findViewById(R.id.codeText);
		// The admission form has no captcha field, so findViewById returns null and the captcha is
		// skipped.
		if (code != null) {
			code.setText(captcha != null ? captcha : Code.getInstance().getCode());
		}
		activity.findViewById(R.id.button).performClick();
	}

	/**
	 * Does not wait: submit has already waited for the request to end, so any start is recorded.
	 * assertNotNull fails if none was.
	 */
	private Activity result(Activity form, Class<? extends Activity> type) {
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scoreQueryShowsScores() throws Exception {
		QueryActivity form = open(false);
		// The captcha is typed in lower case and still expected to be accepted.
		submit(form, ZHANG, Code.getInstance().getCode().toLowerCase());
		Activity result = result(form, CjcxResultActivity.class);
		assertEquals("张三", text(result, R.id.name_textView));
		assertEquals("121", text(result, R.id.yuwen_textView));
		assertEquals("135", text(result, R.id.shuxue_textView));
		assertEquals("634", text(result, R.id.zongfen_textView));
	}

	@Test
	public void admissionQueryShowsSchools() throws Exception {
		QueryActivity form = open(true);
		// The admission form shows no captcha field.
		assertNull(form.findViewById(R.id.codeText));
		submit(form, ZHANG, null);
		Activity result = result(form, LqcxResultActivity.class);
		assertEquals("410105200801011237", text(result, R.id.idcard_textView));
		ListView schools = (ListView) result.findViewById(R.id.listView);
		assertEquals(2, schools.getAdapter().getCount());
		assertEquals(0, shadowOf(schools).findIndexOfItemContainingText("中原理工大学"));
		assertEquals(1, shadowOf(schools).findIndexOfItemContainingText("北方师范大学"));
	}

	@Test
	public void errorMarksStopTheRequest() throws Exception {
		// Each row holds name, ID number, admission number, the captcha (null for the correct one)
		// and the field expected to carry the error. The second row differs from ZHANG's ID only
		// in its last digit. The third uses a fixed captcha the test treats as wrong.
		String[][] cases = {	// examinee, captcha, field marked, its message
				{"", ZHANG[1], ZHANG[2], null, "name"},
				{ZHANG[0], "410105200801011238", ZHANG[2], null, "idcard"},
				{ZHANG[0], ZHANG[1], ZHANG[2], "0000", "code"}};
		for (boolean admission : new boolean[] {false, true}) {
			for (String[] c : cases) {
				// The admission form has no captcha, so the captcha case is run only for scores.
				if (admission && c[4].equals("code")) continue;
				QueryActivity form = open(admission);
				// The row doubles as the examinee array, since type reads only its first three
				// entries.
				submit(form, c, c[3]);
				int id = c[4].equals("name") ? R.id.name_editText : c[4].equals("idcard") ? R.id.idcard_editText : R.id.codeText;
				CharSequence error = ((EditText) form.findViewById(id)).getError();
				assertNotNull(c[4], error);
				assertEquals(c[4].equals("name") ? "此处不能为空" : c[4].equals("code") ? "验证码错误" : "身份证校验码错误，不是合法的身份证号码",
						error.toString());
				// Only the checked field carries an error. No started activity and no toast show
				// that the request never ran.
				assertNull(((EditText) form.findViewById(R.id.admission_editText)).getError());
				assertNull(shadowOf(form).getNextStartedActivity());
				assertNull(ShadowToast.getLatestToast());
			}
		}
	}

	/** A reply that comes after the form has been left is dropped, for scores and admission alike. */
	@Test
	public void replyAfterLeavingTheFormIsDropped() throws Exception {
		for (boolean admission : new boolean[] {false, true}) {
			QueryActivity form = open(admission);
			type(form, ZHANG, null);
			// type has already pressed the button, so the form is torn down while its request may
			// still be pending.
			controller.pause().stop().destroy();
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order. When this no-op counts down, any
			// AsyncTask queued before it has finished its background work. The wait is limited to
			// 15 s.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(15, TimeUnit.SECONDS));
			// Idling delivers anything posted back to the main thread, so the check below sees
			// whether the dead form still started a result.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(form).getNextStartedActivity());
		}
	}

	@Test
	public void unavailableAndNotFoundPages() throws Exception {
		QueryActivity form = open(false);
		// WANG has nothing published: the score page shows neither scores nor a retry button.
		submit(form, WANG, null);
		Activity page = result(form, CjcxResultActivity.class);
		assertNull(page.findViewById(R.id.retry_button));
		assertNull(page.findViewById(R.id.yuwen_textView));

		// LI's name and ID with an admission number that is expected to match no record give a
		// page without scores but with a retry button. Pressing it finishes that page.
		submit(form, new String[] {LI[0], LI[1], "27410102999"}, null);
		page = result(form, CjcxResultActivity.class);
		assertNull(page.findViewById(R.id.yuwen_textView));
		page.findViewById(R.id.retry_button).performClick();
		assertTrue(page.isFinishing());

		form = open(true);
		submit(form, WANG, null);
		page = result(form, LqcxResultActivity.class);
		assertNull(page.findViewById(R.id.retry_button));
		assertNull(page.findViewById(R.id.listView));

		// LI has scores but no school, so the admission page has no list and offers a retry.
		submit(form, LI, null);
		page = result(form, LqcxResultActivity.class);
		assertNull(page.findViewById(R.id.listView));
		page.findViewById(R.id.retry_button).performClick();
		assertTrue(page.isFinishing());
		// Retry finishes only the result page; the form stays open.
		assertFalse(form.isFinishing());
	}
}

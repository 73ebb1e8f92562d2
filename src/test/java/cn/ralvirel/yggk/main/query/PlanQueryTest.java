/*
 * Drives the plan-query screens under Robolectric, using the server held by the ServerRule. A form
 * activity is filled in and submitted. Each activity it starts is checked by its intent and then
 * built from that intent, and list rows are clicked through down to a major's detail page. Results
 * arrive asynchronously, so waitFor polls while idling the main looper, and next waits for an
 * intent before building the screen it names. Another test checks that the school list loads more
 * rows on scroll and stops once a page comes back short. The last test checks that MajorActivity's
 * hot tags open article pages.
 */
package cn.ralvirel.yggk.main.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.main.home.MajorActivity;
import cn.ralvirel.yggk.main.home.PlanActivity;
import cn.ralvirel.yggk.main.news.NewsDetailWebActivity;
import cn.ralvirel.yggk.main.query.jhcx.JhcxBatchActivity;
import cn.ralvirel.yggk.main.query.jhcx.JhcxProfessionActivity;
import cn.ralvirel.yggk.main.query.jhcx.JhcxProfessionDetailActivity;
import cn.ralvirel.yggk.main.query.jhcx.JhcxSchoolActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11 and J12: the plan query form in PlanActivity and MajorActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlanQueryTest {
	/**
	 * The field is not static, so JUnit creates a new rule instance for each test method.
	 * pagingStopsAfterAShortPage reaches the server through it to stop it part-way.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The condition is checked before any sleep, so one that already holds returns at once.
	 * Otherwise it tries up to 800 times, 25 ms apart (about 20 s), idling the main looper each
	 * time so posted callbacks can change the views. The final assertTrue fails the test if the
	 * condition never held.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 800 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Finds the position of the entry equal to item in the spinner's adapter and selects it. The
	 * cast assumes the adapter is an ArrayAdapter of strings.
	 */
	private static void choose(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		@SuppressWarnings("unchecked")
		int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
		spinner.setSelection(position);
	}

	/** Fills the form and opens the school list it leads to, with its first page loaded. */
	private JhcxSchoolActivity query(Activity form, String schoolKeyword) throws Exception {
		// Runs anything the form posted during setup before its spinners are read.
		shadowOf(Looper.getMainLooper()).idle();
		choose(form, R.id.province_spinner, "河南");
		choose(form, R.id.batch_spinner, "本科一批");
		choose(form, R.id.subject_spinner, "理科");
		((EditText) form.findViewById(R.id.schoolkeywords_editText)).setText(schoolKeyword);
		form.findViewById(R.id.btn_query).performClick();
		// The query button is expected to start JhcxSchoolActivity; next waits for it and builds
		// it.
		final JhcxSchoolActivity schools = (JhcxSchoolActivity) next(form, JhcxSchoolActivity.class);
		final ListView list = (ListView) schools.findViewById(R.id.school_item_listView);
		// getCount includes footer views, so a count above 1 means at least one school row sits
		// beside the loading footer. A footer count of 0 means loading has ended, even with no
		// rows.
		waitFor(() -> list.getFooterViewsCount() == 0 || list.getCount() > 1);
		return schools;
	}

	/**
	 * Uses peek while waiting so the intent stays queued for getNextStartedActivity, which
	 * consumes it. The built activity goes through setup (create, start, resume) with that intent,
	 * as it would when started for real.
	 */
	private static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void planQueryFromFormToMajorDetail() throws Exception {
		// The keyword is expected to match exactly one school.
		JhcxSchoolActivity schools = query(Robolectric.setupActivity(PlanActivity.class), "中原");
		ListView list = (ListView) schools.findViewById(R.id.school_item_listView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).clickFirstItemContainingText("[10001]中原理工大学");

		Activity batches = next(schools, JhcxBatchActivity.class);
		ListView batchList = (ListView) batches.findViewById(R.id.batch_item_listView);
		assertEquals(2, batchList.getAdapter().getCount());
		shadowOf(batchList).clickFirstItemContainingText("本科一批");

		Activity majors = next(batches, JhcxProfessionActivity.class);
		ListView majorList = (ListView) majors.findViewById(R.id.profession_item_listView);
		assertEquals(2, majorList.getAdapter().getCount());
		shadowOf(majorList).clickFirstItemContainingText("计算机科学与技术[理工]");

		Activity detail = next(majors, JhcxProfessionDetailActivity.class);
		assertEquals("院校名称：中原理工大学", ((TextView) detail.findViewById(R.id.school_nametextView)).getText().toString());
		assertEquals("专业名称：计算机科学与技术", ((TextView) detail.findViewById(R.id.major_nametextView)).getText().toString());
		assertEquals("学费标准(元/年)：5000", ((TextView) detail.findViewById(R.id.tuitiontextView)).getText().toString());
	}

	@Test
	public void pagingStopsAfterAShortPage() throws Exception {
		JhcxSchoolActivity schools = query(Robolectric.setupActivity(PlanActivity.class), "");
		final ListView list = (ListView) schools.findViewById(R.id.school_item_listView);
		// The adapter count includes the footer, so subtracting it gives the schools: 30 on the
		// first page, with the footer still showing.
		assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());

		// The second page brings 3 schools, fewer than the 30 of the first, and the footer is
		// expected to go.
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		// 30 + 3 = 33 with no footer left, so the adapter count now equals the school count.
		assertEquals(33, list.getAdapter().getCount());

		// After the short page no request is made any more: with the server gone it would fail loudly.
		server.server().stop();
		// The sleep gives any request time to start and fail before the looper is idled. No toast
		// and an unchanged count then show that no request was made.
		scrollToEnd(list);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(33, list.getAdapter().getCount());
	}

	private static void scrollToEnd(ListView list) {
		// With 30 schools and the footer, getCount is 31, so position 29 is selected.
		list.setSelection(list.getCount() - 2);	// the last school: the footer is not selectable
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list's registered scroll listener is called directly with the idle state after the
		// selection has been laid out.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void hotMajorTagsOpenTheirArticles() throws Exception {
		MajorActivity major = Robolectric.setupActivity(MajorActivity.class);
		final ViewGroup tags = (ViewGroup) major.findViewById(R.id.recomm_warp_comm_add);
		// MajorActivity fills the tag container asynchronously; four tags are expected.
		waitFor(() -> tags.getChildCount() == 4);
		assertEquals("热门专业", ((TextView) major.findViewById(R.id.hot_title)).getText().toString());
		TextView tag = (TextView) tags.getChildAt(2);
		assertEquals("法学", tag.getText().toString());
		tag.performClick();
		// The click starts the activity at once, so no wait is needed before reading the intent.
		Intent intent = shadowOf(major).getNextStartedActivity();
		assertEquals(NewsDetailWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://news.portal.example/major/2.html", intent.getStringExtra("news_url"));
		assertEquals("法学", intent.getStringExtra("news_title"));
		// MajorActivity carries the same query button as the plan form.
		assertNotNull(major.findViewById(R.id.btn_query));
	}
}

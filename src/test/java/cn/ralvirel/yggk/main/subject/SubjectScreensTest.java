/*
 * Robolectric tests of the subject screens, run against the server that ServerRule provides; some
 * tests first change that server's data or cut the network. firstSubject opens the subject grid,
 * waits until all four subjects are listed, and returns the intent that a tap on the first one
 * started. Tests either start that intent at once or build the activity from it and drive its
 * lifecycle by hand. shown waits until the sections and the news have arrived and joins them into
 * one string, which is compared with FIRST.
 */
package cn.ralvirel.yggk.main.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.Device;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.main.home.SubjectHomeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15 subjects: the grid, a subject's sections and news, favourite, and the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class SubjectScreensTest {
	/**
	 * JUnit builds a new test instance, and so a new ServerRule, for each test method.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens the grid, waits for it and taps its first subject: the intent that opens it. */
	private static Intent firstSubject() {
		SubjectHomeActivity home = Robolectric.setupActivity(SubjectHomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gview);
		// Waits for the grid's reply. The title check makes sure that item 0 is the subject whose
		// sections FIRST lists.
		assertTrue(Device.runUntil(() -> grid.getCount() == 4));
		assertEquals("2027高考报名", ((Subject) grid.getItemAtPosition(0)).title);
		shadowOf(grid).performItemClick(0);
		// The intent is only read from the home screen's record of started activities, not run, so
		// each caller decides how to start it.
		return shadowOf(home).getNextStartedActivity();
	}

	private static Activity openFirstSubject() {
		return Device.start(firstSubject());
	}

	/** The section buttons, once shown, and the news titles of the section shown. */
	private static String shown(Activity subject) {
		LinearLayout sections = (LinearLayout) subject.findViewById(R.id.section_linearlayout_subject);
		// Polls until the section buttons are in the layout and the news list exists and holds
		// more than one entry; a false result fails the test.
		assertTrue(Device.runUntil(() -> sections.getChildCount() > 0
				&& subject.findViewById(R.id.news_listview) != null
				&& ((ListView) subject.findViewById(R.id.news_listview)).getCount() > 1));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < sections.getChildCount(); i++) {
			// Each section label is followed by a space, so two sections give "报名流程 常见问题 " ahead
			// of the titles.
			out.append(((TextView) sections.getChildAt(i)).getText()).append(' ');
		}
		ListView news = (ListView) subject.findViewById(R.id.news_listview);
		// Starts after the header views so that only News rows are cast; each title is preceded by
		// '|'.
		for (int i = news.getHeaderViewsCount(); i < news.getCount(); i++) {
			out.append('|').append(((News) news.getItemAtPosition(i)).title);
		}
		return out.toString();
	}

	/**
	 * Two section labels, then the four news titles of the section shown first, in the format that
	 * shown builds.
	 */
	private static final String FIRST = "报名流程 常见问题 |网上报名步骤|报名照片要求|现场确认图解|报名费缴纳";

	@Test
	public void gridOpensSubjectWithSectionsNewsAndFavouriteOnce() {
		Activity subject = openFirstSubject();
		assertEquals(FIRST, shown(subject));

		Button favourite = (Button) subject.findViewById(R.id.favorite_button_actionbar_subject_activity);
		favourite.performClick();
		assertFalse(favourite.isEnabled());
		// A second tap on the now disabled button must not add another favourite, so the count
		// stays at 1.
		favourite.performClick();
		YggkApplication app = (YggkApplication) RuntimeEnvironment.getApplication();
		assertEquals(1, app.getDBManager().getAllFavorite().size());
		assertTrue(app.getDBManager().hasSubject(31));
	}

	@Test
	public void sectionsThatFailToLoadAreReported() {
		// Replaces the sections array with a string, so the server's getAsJsonArray call throws.
		// Its command catch then answers with ret 2, which the screen must report in a toast.
		server.server().data.addProperty("subject_sections", "broken");
		openFirstSubject();
		assertTrue(Device.runUntil(() -> ShadowToast.showedToast("服务器返回错误码2")));
	}

	@Test
	public void sectionsArrivingAfterTheUserLeftShowOnReturn() {
		Intent intent = firstSubject();
		// The latch is released only after the activity has been paused, saved and stopped, so the
		// replies arrive while it is in the background; restart and resume must then show them.
		CountDownLatch left = Device.holdTasks();
		ActivityController<SubjectActivity> subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup();
		subject.pause().saveInstanceState(new Bundle()).stop();
		left.countDown();
		Device.finishTasks(true);
		subject.restart().resume();
		assertEquals(FIRST, shown(subject.get()));
	}

	@Test
	public void offlineGridAndSectionsComeFromTheCache() {
		// Mounted before the online visit and left mounted for the offline one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openFirstSubject();
		Device.settle(1000);
		// Both the server and the network are gone, so the second visit must rebuild the grid, the
		// sections and the news without any reply.
		server.server().stop();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);

		assertEquals(FIRST, shown(openFirstSubject()));
	}

	@Test
	public void aRowTappedWhileARefreshArrivesOpensTheArticleItShows() {
		Activity subject = openFirstSubject();
		assertEquals(FIRST, shown(subject));
		JsonArray news = server.server().data.getAsJsonArray("subject_news");
		// The copy keeps the first article's subject and section, so the server's subject_news
		// filter still matches it; only its id and title change.
		JsonObject fresh = news.get(0).getAsJsonObject().deepCopy();
		fresh.addProperty("id", 3110);
		fresh.addProperty("title", "报名截止提醒");
		// Put first, so a refresh shows it above the four old titles.
		JsonArray newestFirst = new JsonArray();
		newestFirst.add(fresh);
		newestFirst.addAll(news);
		server.server().data.add("subject_news", newestFirst);

		ListView list = (ListView) subject.findViewById(R.id.news_listview);
		Device.pullDown(list);
		// the reply is in, not yet on the screen, when the user taps the first article
		Device.finishTasks(false);
		// performItemClick takes adapter position 1 but also a child view, hence 1 minus the first
		// visible position: with position 0 on top, that is child 1.
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
		// 3111, not the new 3110: the tap must open the article that the row still shows, not the
		// one that takes that position in the reply.
		assertEquals(3111, shadowOf(subject).getNextStartedActivity().getIntExtra("news_id", 0));
		Device.finishTasks(true);
		// Once the rest of the work has run, the new title comes first, followed by the four old
		// ones.
		assertEquals("报名流程 常见问题 |报名截止提醒|网上报名步骤|报名照片要求|现场确认图解|报名费缴纳", shown(subject));
	}
}

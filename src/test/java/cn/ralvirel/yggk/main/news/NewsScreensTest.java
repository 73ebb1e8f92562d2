/*
 * Drives the news screens against the ServerRule's server: HomeActivity's section lists with their
 * slide carousels, the article view, the photo album and search. Loading runs in background tasks,
 * so await() idles the main looper until a condition holds, failing after twenty seconds. Lists
 * count a header at position 0 and, on the home screen, a slide row at position 1 before the news
 * rows, so 1 + 1 + 10 is a header, a slide row and ten articles. Paging is triggered by dragging
 * to the end and refreshing by pulling down. Some tests alter the server's data to make a refresh
 * fail.
 */
package cn.ralvirel.yggk.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvirel.yggk.Device;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapLruCache;
import cn.ralvirel.yggk.main.home.HomeActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4–J7: news home, article, photo album and search, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void homeShowsSectionsAndFirstListWithSlidesAndAppendsPageTwoAtTheEnd() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		// The first page of the first section holds ten articles.
		ListView list = homeList(home, 1 + 1 + 10);
		LinearLayout sections = (LinearLayout) home.findViewById(R.id.section_linearlayout_news);
		assertEquals(4, sections.getChildCount());
		assertEquals("高考动态", ((Button) sections.getChildAt(0)).getText().toString());
		// The shown section's button is disabled, which is how the selected section is marked.
		assertFalse(sections.getChildAt(0).isEnabled());
		assertEquals("高考报名时间公布", text(row(list, 2), R.id.title_textview_news_item));
		// The slide row has one dot per slide, three here.
		assertEquals(3, ((RadioGroup) row(list, 1).findViewById(R.id.page_state)).getChildCount());

		scrollToEnd(list);
		// Dragging to the end appends a second page of two, making twelve articles. Position 13 is
		// therefore the last.
		await(() -> list.getCount() == 1 + 1 + 12);
		assertEquals("往年录取数据回顾", ((News) list.getItemAtPosition(13)).title);

		// pulling the list down from its top reloads the first page
		Device.pullDown(list);
		// Pulling down replaces the rows with the first page alone, dropping page two.
		await(() -> list.getCount() == 1 + 1 + 10);

		// a row opens its article
		list.performItemClick(row(list, 2), 2, 0);
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailWebActivity.class.getName(), article.getComponent().getClassName());
		// The row at position 2 is the first article, whose id arrives as the news_id extra.
		assertEquals(101, article.getIntExtra("news_id", 0));

		// the next section shows its own list with its two slides
		sections.getChildAt(1).performClick();
		// The second section lists three articles. The enabled states move, so only the shown
		// section's button is disabled.
		ListView second = homeList(home, 1 + 1 + 3);
		assertTrue(sections.getChildAt(0).isEnabled());
		assertFalse(sections.getChildAt(1).isEnabled());
		assertEquals("普通高校招生规定", text(row(second, 2), R.id.title_textview_news_item));
	}

	@Test
	public void aFailedRefreshKeepsThePagesAndLoadsTheNextOne() {
		ListView list = homeList(start(HomeActivity.class, new Intent()), 12);
		scrollToEnd(list);
		await(() -> list.getCount() == 1 + 1 + 12);
		// Breaking the news entry under 5101 makes the first section's refresh fail.
		failedRefreshThenEnd(list, "5101", 1 + 1 + 12);
	}

	@Test
	public void zhengceOpensTheThirdSection() {
		HomeActivity home = start(HomeActivity.class, new Intent().putExtra("zhengce", "zhengce"));
		// The zhengce extra opens the third section. Its count of 1 + 3 and an article at position
		// 1 show that it has no slide row.
		ListView list = homeList(home, 1 + 3);
		LinearLayout sections = (LinearLayout) home.findViewById(R.id.section_linearlayout_news);
		assertTrue(sections.getChildAt(0).isEnabled());
		assertFalse(sections.getChildAt(2).isEnabled());
		assertEquals("加分政策调整说明", text(row(list, 1), R.id.title_textview_news_item));
	}

	@Test
	public void carouselLandingOnACopyJumpsToItsRealPage() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView list = homeList(home, 12);
		View slides = row(list, 1);
		ViewPager pager = (ViewPager) slides.findViewById(R.id.viewpage);
		RadioGroup dots = (RadioGroup) slides.findViewById(R.id.page_state);
		// The adapter holds the three slides plus one copy at each end.
		assertEquals(3 + 2, pager.getAdapter().getCount());

		// Landing on the leading copy jumps to page 3, the last real slide, and checks the third
		// dot. Landing on the trailing copy at 4 jumps to page 1, the first real slide.
		pager.setCurrentItem(0, false);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("考试安全", text(slides, R.id.news_title_textView));
		assertEquals(dots.getChildAt(2).getId(), dots.getCheckedRadioButtonId());

		pager.setCurrentItem(4, false);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("报名季专题", text(slides, R.id.news_title_textView));
	}

	@Test
	public void sectionsArrivingAfterTheUserLeftShowOnReturn() {
		// The activity is built, paused, saved and stopped before the latch is released and the
		// held tasks are finished. The section results therefore arrive while the user is away,
		// and the list must show after restart and resume.
		CountDownLatch left = Device.holdTasks();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		home.pause().saveInstanceState(new Bundle()).stop();
		left.countDown();
		Device.finishTasks(true);

		home.restart().resume();
		assertEquals("高考报名时间公布", text(row(homeList(home.get(), 12), 2), R.id.title_textview_news_item));
	}

	@Test
	public void offlineHomeShowsTheCachedLists() {
		// The first start runs with storage mounted and the server up. The second runs with the
		// server stopped and no active network, so it can only show what the first left behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		homeList(start(HomeActivity.class, new Intent()), 12);
		server.server().stop();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView list = homeList(home, 12);
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.section_linearlayout_news)).getChildCount());
		// Position 1's item is the list of slides itself, three of them.
		assertEquals(3, ((List<?>) list.getItemAtPosition(1)).size());
		assertEquals("高考报名时间公布", text(row(list, 2), R.id.title_textview_news_item));
	}

	@Test
	public void articleIsStoredOnceAndSharedWithTitleAndUrl() {
		Intent intent = new Intent().putExtra("news_url", "http://news.portal.example/n/101.html")
				.putExtra("news_id", 101).putExtra("news_title", "高考报名时间公布")
				.putExtra("news_date", "2026-12-01");
		NewsDetailWebActivity article = start(NewsDetailWebActivity.class, intent);
		assertEquals("http://news.portal.example/n/101.html",
				shadowOf((WebView) article.findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
		Button favorite = (Button) article.findViewById(R.id.favorite_imagebutton_news_detail);
		// The first click stores the favorite and disables the button. The second click adds
		// nothing, leaving one favorite. Reopening the same article starts with the button
		// disabled.
		favorite.performClick();
		assertFalse(favorite.isEnabled());
		favorite.performClick();
		assertEquals(1, ((YggkApplication) article.getApplication()).getDBManager().getAllFavorite().size());

		NewsDetailWebActivity again = start(NewsDetailWebActivity.class, intent);
		assertFalse(again.findViewById(R.id.favorite_imagebutton_news_detail).isEnabled());

		// Sharing wraps a SEND intent in a chooser. Its text must carry both the title and the
		// page URL.
		again.findViewById(R.id.share_imagebutton_news_detail).performClick();
		Intent chooser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("高考报名时间公布") && text.contains("http://news.portal.example/n/101.html"));
	}

	@Test
	public void albumCounterFollowsThePages() {
		// pictures that earlier tests showed come from memory; this one is decoded afresh
		BitmapLruCache.getInstance().evictAll();
		NewsDetailImageActivity2 album = start(NewsDetailImageActivity2.class,
				new Intent().putExtra("news_id", 103).putExtra("news_title", "新高考选科指导"));
		await(() -> "1/3".equals(text(album, R.id.pager_page_text)));
		assertEquals("新高考选科指导（1）", text(album, R.id.pager_info_text));
		// the page's picture, asked for before the page is laid out, shows at its own 16 x 16 size
		ImageView picture = (ImageView) ((ViewPager) album.findViewById(R.id.view_pager)).getChildAt(0)
				.findViewById(R.id.image_news_detail_image);
		await(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		((ViewPager) album.findViewById(R.id.view_pager)).setCurrentItem(2);
		assertEquals("3/3", text(album, R.id.pager_page_text));
		assertEquals("新高考选科指导（3）", text(album, R.id.pager_info_text));
	}

	@Test
	public void searchFindsTheWordPagesOnAndIgnoresEmptyWords() {
		// the home tab's search button hands on the typed words as "keys"
		NewsSearchActivity search = start(NewsSearchActivity.class, new Intent().putExtra("keys", " 报名 "));
		AutoCompleteTextView words = (AutoCompleteTextView) search.findViewById(R.id.news_search_key_words_editText);
		ListView list = (ListView) search.findViewById(R.id.news_search_listview);
		await(() -> list.getCount() == 1 + 10 && words.getAdapter() != null);
		assertEquals(6, words.getAdapter().getCount());
		scrollToEnd(list);
		await(() -> list.getCount() == 1 + 11);
		assertTrue(((News) list.getItemAtPosition(11)).title.contains("报名"));

		// Blank words start nothing: the progress bar stays gone, the button stays clickable and
		// the list keeps its twelve rows.
		words.setText("  ");
		search.findViewById(R.id.news_search_confirme_button).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.progressbar_news_search).getVisibility());
		assertTrue(search.findViewById(R.id.news_search_confirme_button).isClickable());
		assertEquals(1 + 11, list.getCount());
	}

	@Test
	public void aFailedSearchRefreshKeepsTheResultsAndLoadsTheNextPage() {
		NewsSearchActivity search = start(NewsSearchActivity.class, new Intent().putExtra("keys", "报名"));
		ListView list = (ListView) search.findViewById(R.id.news_search_listview);
		await(() -> list.getCount() == 1 + 10 && list.getChildCount() > 2);
		scrollToEnd(list);
		await(() -> list.getCount() == 1 + 11);
		// For search the broken server entry is the one under "0".
		failedRefreshThenEnd(list, "0", 1 + 11);
	}

	@Test
	public void aSecondSearchListsEachResultOnce() throws InterruptedException {
		NewsSearchActivity search = start(NewsSearchActivity.class, new Intent().putExtra("keys", "咨询"));
		ListView list = (ListView) search.findViewById(R.id.news_search_listview);
		// The first search lists a single result.
		await(() -> list.getCount() == 1 + 1 && list.getChildCount() == 2);
		((TextView) search.findViewById(R.id.news_search_key_words_editText)).setText("报名");
		search.findViewById(R.id.news_search_confirme_button).performClick();
		await(() -> search.findViewById(R.id.progressbar_news_search).getVisibility() == View.GONE);
		// Once the progress bar is gone, a countdown queued behind the serial executor lets any
		// search task still running finish. The list then has eleven rows, so the first search's
		// result is not listed again, and no toast appeared.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 10, list.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	/**
	 * Pulls the list down while the server refuses the channel key, then, with it back, scrolls to
	 * the end: the next page follows the rows that stayed, so their count holds.
	 */
	private void failedRefreshThenEnd(ListView list, String key, int rows) {
		// Saves the entry under key and replaces it with a string that makes the refresh show the
		// error code 2 toast. It then restores the entry and drags to the end. Either the
		// no-more-news toast or a grown count ends the wait, and the count must then equal rows,
		// since the rows kept are already the last page.
		JsonObject news = server.server().data.getAsJsonObject("news");
		JsonElement kept = news.get(key);
		news.addProperty(key, "broken");
		Device.pullDown(list);
		await(() -> "服务器返回错误码2".equals(ShadowToast.getTextOfLatestToast()));
		news.add(key, kept);
		scrollToEnd(list);
		await(() -> "无更多新闻".equals(ShadowToast.getTextOfLatestToast()) || list.getCount() > rows);
		assertEquals(rows, list.getCount());
	}

	/** Drags the list up with a finger until its end is in view. */
	private static void scrollToEnd(ListView list) {
		// Touches go to the list's parent, the pull view, which handles the drag. The finger
		// starts just above the list's bottom, moves up 50 px forty times (2000 px in all) over
		// 400 ms and lifts at 500 ms.
		View pull = (View) list.getParent();
		int y = list.getBottom() - 1;
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 40; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 100, y - 50 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, y - 50 * 40, 0));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass sets the component, so the callers' bare intents work. setup() takes the
		// activity through create, start and resume.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The shown section's list, once it holds rows (header and slide row included) and is laid out. */
	private static ListView homeList(HomeActivity home, int rows) {
		// The one-element array lets the lambda hand back the list it found.
		ListView[] list = new ListView[1];
		await(() -> {
			list[0] = shownList(home.findViewById(R.id.news_frame_news_home));
			// A child count above 2 means rows beyond the header and slide row have been laid out,
			// so row() can reach the articles.
			return list[0] != null && list[0].getCount() == rows && list[0].getChildCount() > 2;
		});
		return list[0];
	}

	/**
	 * The frame holds a view per section, and the visible one's list is returned. While the frame
	 * is not yet there, or no visible child has a list, the result is null and await keeps
	 * waiting.
	 */
	private static ListView shownList(View frame) {
		if (frame == null) {
			return null;
		}
		ViewGroup group = (ViewGroup) frame;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				ListView list = (ListView) child.findViewById(R.id.news_listview);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** The shown row of a list position (position 0 is the pull view's empty header). */
	private static View row(ListView list, int position) {
		// getChildAt counts shown children only, so the position is offset by the first visible
		// one. For example, with position 5 first on screen, position 13 is child 8.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while background tasks finish, until done holds (fails after 20 s). */
	private static void await(BooleanSupplier done) {
		// Each round advances the looper by 100 ms and sleeps 50 ms of real time, giving
		// background threads time to deliver their results.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

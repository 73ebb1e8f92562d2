/*
 * Exercises the main screen against the server of ServerRule. The tests cover switching between
 * the home, me and Q&A tabs, the back key walking the Q&A WebView history, the data the home and
 * me tabs load, the screens their items open, error and offline handling, and replies that arrive
 * after the screen is gone. Helpers start MainActivity directly through Device.start, find the
 * visible fragment of a type and simulate a followed link in the WebView.
 */
package cn.ralvirel.yggk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.ralvirel.yggk.main.home.fragment.IndexFragment;
import cn.ralvirel.yggk.main.home.fragment.MyInfoFragment;
import cn.ralvirel.yggk.main.home.fragment.QuestionFragment;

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

/** J2, J3, J18 and the Q&A tab of J23: the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static Activity main() {
		// Starts the main screen directly, skipping the launcher; going through Device.start
		// records its controller.
		return Device.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks view and returns the simple name of the activity it starts. */
	private static String opens(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity this click started; the short class name is relative to the app package, hence
		// the leading dot.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static void tab(Activity main, int button) {
		main.findViewById(button).performClick();
		// settle(0) idles the main looper once, so work the click posted, such as the tab switch,
		// has run before the caller looks for the shown fragment.
		Device.settle(0);
	}

	/** The user follows a link in the Q&A page; the shadow WebView keeps the history a real one would. */
	private static WebView followLink(Activity main) {
		WebView web = (WebView) main.findViewById(R.id.question_webview);
		// The current page goes on the history first, then the client handles the link as when a
		// link on the page is tapped, and the page it loaded is pushed as the second entry, so one
		// step back is possible.
		shadowOf(web).pushEntryToHistory(web.getUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://qa.portal.example/app/q/1");
		shadowOf(web).pushEntryToHistory(web.getUrl());
		return web;
	}

	private static <T> T shown(Activity main, Class<T> type) {
		for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			// Null entries are skipped and only a visible fragment counts, so a tab switched away
			// from is not returned; the first match wins, and the result is null when none
			// matches.
			if (f != null && f.isVisible() && type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchAndBackWalksTheQuestionHistory() {
		Activity main = main();
		assertTrue(shown(main, IndexFragment.class) != null);
		tab(main, R.id.user_button);
		assertTrue(shown(main, MyInfoFragment.class) != null);
		assertTrue(shown(main, IndexFragment.class) == null);
		tab(main, R.id.question_button);
		QuestionFragment question = shown(main, QuestionFragment.class);
		WebView web = followLink(main);
		assertTrue(question.canGoBack());

		// The first back goes one page back in the Q&A WebView instead of closing the screen; the
		// second, with no history left, finishes it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("http://qa.portal.example/app/askschool", web.getUrl());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeTabShowsHeadlinesLatestLineAndOpensScreens() {
		Activity main = main();
		// Both the headlines and the search keywords must be filled before either is read.
		assertTrue(Device.runUntil(() -> text(main, R.id.toutiao_title2).length() > 0
				&& ((AutoCompleteTextView) main.findViewById(R.id.search_key_words_editText)).getAdapter() != null));
		assertEquals("教育部部署2027年普通高校招生工作，强调...", text(main, R.id.toutiao_title1));
		assertEquals("全国统一高考报名工作陆续启动", text(main, R.id.toutiao_title2));
		assertEquals("12月20日起网上报名开始", text(main, R.id.hint_news));
		AutoCompleteTextView words = (AutoCompleteTextView) main.findViewById(R.id.search_key_words_editText);
		assertEquals("高考报名", words.getAdapter().getItem(0));

		assertEquals(".main.home.SchoolActivity", opens(main, R.id.yuanxiao_item));
		assertEquals(".main.home.SubjectHomeActivity", opens(main, R.id.zhuanti_item));
		assertEquals(".main.home.PlanActivity", opens(main, R.id.jihua_item));
		assertEquals(".main.home.MajorActivity", opens(main, R.id.zhuanye_item));
		assertEquals(".main.home.QueryActivity", opens(main, R.id.chaxun_item));
		assertEquals(".main.home.HomeActivity", opens(main, R.id.toutiao1));
		// This item is checked by its zhengce extra rather than by its target class.
		main.findViewById(R.id.zhengce_item).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().hasExtra("zhengce"));
		words.setText("志愿");
		// The search button passes the typed words as the keys extra.
		main.findViewById(R.id.news_search_button).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(".main.news.NewsSearchActivity", search.getComponent().getShortClassName());
		assertEquals("志愿", search.getStringExtra("keys"));
	}

	@Test
	public void meTabShowsMottoAndOpensScreens() {
		Activity main = main();
		tab(main, R.id.user_button);
		assertTrue(Device.runUntil(() -> text(main, R.id.lizhi_title).length() > 0));
		assertEquals("天道酬勤", text(main, R.id.lizhi_title));
		assertEquals("每一份努力都不会被辜负，祝考生们金榜题名。", text(main, R.id.lizhi_content));
		assertEquals(".main.MyFavoriteActivity", opens(main, R.id.my_collect));
		assertEquals(".main.question.MyQuestionActivity", opens(main, R.id.my_question));
		assertEquals(".main.FeedBackActivity", opens(main, R.id.my_fankui));
		assertEquals(".main.setting.SettingActivity", opens(main, R.id.my_shezhi));
	}

	@Test
	public void questionTabLoadsItsPageAndShowsBackAfterALink() {
		Activity main = main();
		tab(main, R.id.question_button);
		WebView web = (WebView) main.findViewById(R.id.question_webview);
		assertEquals("http://qa.portal.example/app/askschool", web.getUrl());
		View back = shown(main, QuestionFragment.class).getView().findViewById(R.id.back_button_in_actionbar);
		// The back button stays invisible until the WebView has history to go back to.
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals("答疑", ((TextView) shown(main, QuestionFragment.class).getView()
				.findViewById(R.id.title_textview_actionbar)).getText().toString());
		followLink(main);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals("http://qa.portal.example/app/askschool", web.getUrl());
	}

	@Test
	public void serverErrorCodeIsShownAsErrHandlerText() {
		// headlines (channel 0) that the server cannot list
		server.server().data.getAsJsonObject("news").addProperty("0", "broken");
		// The failing headline request surfaces as a toast that carries the server's error code 2.
		main();
		assertTrue(Device.runUntil(() -> ShadowToast.showedToast("服务器返回错误码2")));
	}

	@Test
	public void aSingleHeadlineShowsOnlineAndFromTheCache() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JsonObject news = server.server().data.getAsJsonObject("news");
		JsonArray one = new JsonArray();
		// Keeps only the first headline of channel 0, so the second slot has nothing to show.
		one.add(news.getAsJsonArray("0").get(0));
		news.add("0", one);
		Activity main = main();
		assertTrue(Device.runUntil(() -> text(main, R.id.toutiao_title1).length() > 0));
		assertEquals("教育部部署2027年普通高校招生工作，强调...", text(main, R.id.toutiao_title1));
		assertEquals("", text(main, R.id.toutiao_title2));

		server.server().stop();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		// A fresh main screen with no server and no network: the first title is read without
		// waiting, so it was filled from the file cache while the screen was set up.
		Activity offline = main();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("教育部部署2027年普通高校招生工作，强调...", text(offline, R.id.toutiao_title1));
	}

	/** The home tab's replies, or its failures, that come after the user left are no crash. */
	@Test
	public void leavingBeforeTheHomeTabLoadsIsNoCrash() {
		for (boolean online : new boolean[] {true, false}) {
			// Blocks the serial executor, so the tasks the home tab starts during setup are queued
			// but cannot run yet.
			CountDownLatch left = Device.holdTasks();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			// The user backs out and the screen is destroyed before any reply exists.
			main.get().onBackPressed();
			main.pause().stop().destroy();
			if (!online) {
				// In the second pass the server is gone, so the queued requests fail instead.
				server.server().stop();
			}
			left.countDown();
			// Releases the queued tasks and hands their results or failures to the destroyed
			// screen; the test passes if nothing throws.
			Device.finishTasks(true);
		}
	}
}

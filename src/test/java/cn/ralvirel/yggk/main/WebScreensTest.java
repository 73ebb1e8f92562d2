/*
 * Opens each web-backed screen and reads the last URL its WebView loaded, taken from the
 * Robolectric shadow. Pages fall under three roots: question pages, plain web pages, and pages
 * over https where a password is typed. Radio tabs reload the same WebView with another path or a
 * type query. Started activities are read back from the shadow, and the new-question screen is
 * built from that intent so its extras are kept.
 */
package cn.ralvirel.yggk.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.question.MyQuestionActivity;
import cn.ralvirel.yggk.main.question.NewQuestionActivity;
import cn.ralvirel.yggk.main.question.QuestionHomeActivity;

/** J23 (the Q&A screens) and J24 (the web pages): each screen loads its page; tabs switch it. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Root of the question-and-answer pages, to which each screen adds its path and query.
	 */
	private static final String ASK = "http://school-portal.example/gkapp/";
	private static final String WEB = "http://web.exam-portal.example/";
	/** The pages where a password is typed. */
	private static final String SECURE_WEB = "https://web.exam-portal.example/";

	/**
	 * Only the latest load counts, so a tab click is checked by reading this again after the
	 * click.
	 */
	private static String url(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void aboutUsLoadsItsPage() {
		Activity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertEquals("http://d.portal.example/yggk/ad/about.html",
				url(about, R.id.aboutus_webview_about_us_activity));
	}

	@Test
	public void loginLoadsItsPage() {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		// The login page is loaded over the https root.
		assertEquals(SECURE_WEB + "account/applogin", url(login, R.id.webview_login_activity));
	}

	@Test
	public void updateUserInfoPasswordTabLoadsItsPage() {
		Activity activity = Robolectric.setupActivity(UpdateUserInfoActivity.class);
		assertEquals(WEB + "gkapp/userinfo", url(activity, R.id.update_user_info_web_view));
		activity.findViewById(R.id.pwd_radio_button_update_user_info_activity).performClick();
		// The password tab moves the same WebView from the plain root to the https root.
		assertEquals(SECURE_WEB + "gkapp/apprepwd", url(activity, R.id.update_user_info_web_view));
	}

	@Test
	public void questionHomeTabsFooterAndMyQuestions() {
		Activity activity = Robolectric.setupActivity(QuestionHomeActivity.class);
		assertEquals(ASK + "answer", url(activity, R.id.question_home_webview));
		// On the first page the back button does not navigate. It shows a toast instead.
		activity.findViewById(R.id.back_webview_question).performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.hot_radio_button_question_home_activity).performClick();
		// The hot tab reloads the answer page with type=1, and the unanswered tab below uses
		// type=0 on myask.
		assertEquals(ASK + "answer?type=1", url(activity, R.id.question_home_webview));
		activity.findViewById(R.id.my_question_button_question_home).performClick();
		assertEquals(MyQuestionActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myQuestionsTabAndNewQuestionWithoutSchool() {
		Activity activity = Robolectric.setupActivity(MyQuestionActivity.class);
		assertEquals(ASK + "myask", url(activity, R.id.my_question_webview));
		activity.findViewById(R.id.unanswered_radio_button_my_question_activity).performClick();
		assertEquals(ASK + "myask?type=0", url(activity, R.id.my_question_webview));
		activity.findViewById(R.id.new_question_button_question_my).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Building from the started intent keeps whatever extras it carried. Started from the
		// question list it has no school id, so the page gets no gbcode.
		Activity ask = Robolectric.buildActivity(NewQuestionActivity.class, next).setup().get();
		assertEquals(ASK + "askschool", url(ask, R.id.new_question_webview));
	}

	@Test
	public void newQuestionForASchoolAddsItsGbcode() {
		// The SCHOOL_ID extra is appended to the askschool page as the gbcode query value.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class)
				.putExtra(NewQuestionActivity.SCHOOL_ID, "10001");
		Activity ask = Robolectric.buildActivity(NewQuestionActivity.class, intent).setup().get();
		assertEquals(ASK + "askschool?gbcode=10001", url(ask, R.id.new_question_webview));
	}
}

/*
 * Checks the school-information screens. These are SchoolActivity's hot tags, province grid and
 * search button; GxxxResultActivity's keyword search, with its length rule and error handling; and
 * GxxxBodyActivity's body text, favourite button and question link. Device.runUntil is asserted
 * true around each condition that depends on a server reply. Device.follow returns the activity a
 * screen has just started. names joins a list's school names into one string so whole result sets,
 * and their order, compare in one assertion.
 */
package cn.ralvirel.yggk.main.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.Device;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.main.home.SchoolActivity;
import cn.ralvirel.yggk.main.question.NewQuestionActivity;
import cn.ralvirel.yggk.ui.FlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13 schools and J14 the school page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Every name is followed by a space, so one school gives "西部农林大学 " with its trailing space.
	 * Every position must hold a SchoolItem, because each item is cast before its name is read.
	 */
	private static String names(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			out.append(((SchoolItem) list.getItemAtPosition(i)).school_name).append(' ');
		}
		return out.toString();
	}

	@Test
	public void schoolsByHotTagProvinceAndKeyword() {
		SchoolActivity school = Robolectric.setupActivity(SchoolActivity.class);
		FlowLayout tags = (FlowLayout) school.findViewById(R.id.recomm_warp_comm_add);
		assertTrue(Device.runUntil(() -> tags.getChildCount() == 4));
		// Clicking a tag starts GxxxBodyActivity with that school's SchoolItem as an extra. Its id
		// is checked against the tag's own text.
		tags.getChildAt(1).performClick();
		Intent page = shadowOf(school).getNextStartedActivity();
		assertEquals(GxxxBodyActivity.class.getName(), page.getComponent().getClassName());
		SchoolItem item = (SchoolItem) page.getSerializableExtra(GxxxBodyActivity.Intent_SCHOOL_ITEM);
		assertEquals("10002 北方师范大学", item.school_id + " " + ((TextView) tags.getChildAt(1)).getText());

		GridView provinces = (GridView) school.findViewById(R.id.province_gridView);
		shadowOf(provinces).performItemClick(5); // 上海
		GxxxResultActivity shanghai = (GxxxResultActivity) Device.follow(school);
		ListView list = (ListView) shanghai.findViewById(R.id.school_item_listView);
		assertTrue(Device.runUntil(() -> list.getCount() > 0));
		assertEquals("西部农林大学 ", names(list));

		school.findViewById(R.id.search_imageButton).performClick();
		GxxxResultActivity search = (GxxxResultActivity) Device.follow(school);
		EditText words = (EditText) search.findViewById(R.id.search_editText);
		ListView found = (ListView) search.findViewById(R.id.school_item_listView);
		words.setText("师");
		// Sends the search action straight to the EditText, as pressing search on the keyboard
		// would.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A single character is rejected with a toast, and no dialog is shown.
		assertEquals("请输入2个以上的关键字来查询", ShadowToast.getTextOfLatestToast());
		assertNull(Device.dialog());
		words.setText("师范");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.runUntil(() -> found.getCount() > 0));
		// The expected string also fixes the order in which the schools are listed.
		assertEquals("北方师范大学 长江师范大学 周口师范大学 开封师范大学 ", names(found));
	}

	/** A server error shows its comment, a failed request says so; either way the old results go. */
	@Test
	public void serverErrorShowsItsCommentAndEmptiesTheList() {
		GxxxResultActivity search = Robolectric.setupActivity(GxxxResultActivity.class);
		EditText words = (EditText) search.findViewById(R.id.search_editText);
		ListView found = (ListView) search.findViewById(R.id.school_item_listView);
		words.setText("大学");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.runUntil(() -> found.getCount() > 0));
		// A keyword with no match empties the list and shows a toast, even though the previous
		// search had results.
		words.setText("无此院校");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.runUntil(() -> found.getCount() == 0));
		assertEquals("没有找到相关院校", ShadowToast.getTextOfLatestToast());

		words.setText("大学");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.runUntil(() -> found.getCount() > 0));
		// Stopping the server after a successful search makes the next one fail. The list is
		// expected to be emptied, not left with the old rows.
		server.server().stop();
		words.setText("师范");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Device.runUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, found.getCount());
	}

	@Test
	public void schoolPageShowsTextStoresFavouriteOnceAndAsks() {
		// Only id and name are set; the page fetches the rest itself.
		SchoolItem item = new SchoolItem();
		item.school_id = "10001";
		item.school_name = "中原理工大学";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GxxxBodyActivity.class)
				.putExtra(GxxxBodyActivity.Intent_SCHOOL_ITEM, item);
		GxxxBodyActivity page = Robolectric.buildActivity(GxxxBodyActivity.class, intent).setup().get();
		WebView body = (WebView) page.findViewById(R.id.school_body_webView);
		// Waits until the WebView has been given its body through loadDataWithBaseURL.
		assertTrue(Device.runUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("中原理工大学创建于1950年"));
		assertEquals("中原理工大学", ((TextView) page.findViewById(R.id.school_name_textView)).getText());

		TextView favourite = (TextView) page.findViewById(R.id.favorite_imagebutton_gxxx_body);
		// The first click stores the favourite and disables the button. The second click, on the
		// disabled button, must still leave a single stored favourite.
		favourite.performClick();
		assertFalse(favourite.isEnabled());
		favourite.performClick();
		YggkApplication app = (YggkApplication) RuntimeEnvironment.getApplication();
		// The favourite is looked up both as a list entry and by the school id as an int.
		assertEquals(1, app.getDBManager().getAllFavorite().size());
		assertTrue(app.getDBManager().hasSchool(10001));

		// The question button passes the school id on to NewQuestionActivity.
		page.findViewById(R.id.question_imagebutton_gxxx_body).performClick();
		Intent ask = shadowOf(page).getNextStartedActivity();
		assertEquals(NewQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("10001", ask.getStringExtra(NewQuestionActivity.SCHOOL_ID));
	}
}

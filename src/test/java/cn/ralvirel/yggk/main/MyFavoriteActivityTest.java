/*
 * Seeds the app's database with a news favorite, a school favorite and a stored subject, then
 * opens MyFavoriteActivity and walks its three radio tabs. Each tab fills the same ListView with
 * its own kind of entry. A row click starts the matching detail screen with the stored id, url or
 * object as extras. A long press opens a dialog whose first item deletes the row from both the
 * list and the database.
 */
package cn.ralvirel.yggk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.Favorite;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.dao.DBManager;
import cn.ralvirel.yggk.main.news.NewsDetailWebActivity;
import cn.ralvirel.yggk.main.school.GxxxBodyActivity;
import cn.ralvirel.yggk.main.subject.SubjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

	/** J19: each tab lists its kind, a row opens its screen, long press → delete drops row and entry. */
	@Test
	public void tabsListTheirKindRowsOpenAndLongPressDeletes() {
		// The DBManager comes from the application object, so the activity reads the same database
		// the test writes.
		DBManager db = ((YggkApplication) RuntimeEnvironment.getApplication()).getDBManager();
		// The entry made with 0 shows on the news tab and the one made with 1 on the school tab.
		db.insertFavorite(new Favorite(0, "招生新闻", "2026/12/01", 11, "http://news.example/11.html", ""));
		db.insertFavorite(new Favorite(1, "理工大学", "2026/12/02", 22, "", ""));
		Subject subject = new Subject(33, null, "志愿专题", "填报指南");
		subject.image = "http://img.example/33.png";
		// The subject is stored through insertSubject with a date rather than as a Favorite, yet
		// it shows on the subject tab.
		db.insertSubject(subject, "2026/12/03");

		MyFavoriteActivity activity = Robolectric.setupActivity(MyFavoriteActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.favorite_listview);

		// The news tab is the one selected when the activity opens.
		assertEquals("招生新闻", row(list, 0));
		Intent news = click(activity, list);
		assertEquals(NewsDetailWebActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("http://news.example/11.html", news.getStringExtra("news_url"));
		assertEquals(11, news.getIntExtra("news_id", 0));

		((RadioButton) activity.findViewById(R.id.favorite_subject_radio_button)).performClick();
		assertEquals("志愿专题", row(list, 0));
		Intent subj = click(activity, list);
		assertEquals(SubjectActivity.class.getName(), subj.getComponent().getClassName());
		// The subject travels whole as a Serializable extra, so the image set after construction
		// arrives too.
		assertEquals("http://img.example/33.png", ((Subject) subj.getSerializableExtra("subject")).image);

		((RadioButton) activity.findViewById(R.id.favorite_school_radio_button)).performClick();
		assertEquals(1, list.getCount());
		assertEquals("理工大学", row(list, 0));
		Intent school = click(activity, list);
		assertEquals(GxxxBodyActivity.class.getName(), school.getComponent().getClassName());
		// The school stored with the int 22 arrives as the string "22" in school_id.
		assertEquals("22", ((SchoolItem) school.getSerializableExtra(GxxxBodyActivity.Intent_SCHOOL_ITEM)).school_id);

		list.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the dialog's first item, the delete. Idling the looper runs the work it posts
		// before the checks.
		menu.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		// Only the school entry goes, and the news favorite stays.
		assertFalse(db.hasSchool(22));
		assertTrue(db.hasNews(11));
	}

	/**
	 * Robolectric does not lay the list out by itself. Measuring it and laying it out at 480 by
	 * 800 creates the child views that getChildAt reads.
	 */
	private static String row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(position).findViewById(R.id.tittle_textview_my_favorite))
				.getText().toString();
	}

	/**
	 * Always clicks the first row. It returns the intent the activity then started, taken from the
	 * shadow's queue of started activities.
	 */
	private static Intent click(MyFavoriteActivity activity, ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(activity).getNextStartedActivity();
	}
}

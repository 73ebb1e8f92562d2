/*
 * Hosts CalendarFragment in a plain FragmentActivity and checks three things: it marks and lists
 * events per month, it stores each month it fetches in the database, and it fetches a month once.
 * Fetches run as AsyncTasks, so every step goes through settle(), which waits for the serial
 * executor to pass them and then idles the main looper to run onPostExecute. The tests alter the
 * server's events array, or the proxy port, to see whether a month is fetched again.
 */
package cn.ralvirel.yggk.main.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.dao.DBManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CalendarEvent;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J16 in a plain host activity on a fresh install. The stand-in server's events fall on days 5, 5
 * and 20 of this month and 10 and 18 of the next.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {
	@Rule
	public ServerRule server = new ServerRule();
	private FragmentActivity activity;

	@Test
	public void marksAndListsEventsFetchingEachMonthOnce() throws Exception {
		// Copies the third event, gives it id 6, a new title and today's day, and adds it. Today
		// then carries an event whatever the date.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		JsonArray events = server.server().data.getAsJsonArray("events");
		JsonObject todays = events.get(2).getAsJsonObject().deepCopy();
		todays.addProperty("id", 6);
		todays.addProperty("title", "今日事件");
		todays.addProperty("day", today);
		events.add(todays);
		open();
		// Marked days form a set, so the 5th, with two events, appears once.
		assertEquals(days(5, 20, today), markedDays());
		assertTrue(listedTitles().contains("今日事件"));
		click(R.id.calendar_right_arrow);
		assertEquals(days(10, 18), markedDays());

		// Without the events on the server, a second fetch of a month would empty it.
		while (events.size() > 0) {
			events.remove(0);
		}
		click(R.id.calendar_left_arrow);
		assertEquals(days(5, 20, today), markedDays());
		click(R.id.calendar_right_arrow);
		assertEquals(days(10, 18), markedDays());
		// Next month's stored days still hold 10 and 18 after going back and forth with no events
		// on the server, so no second fetch replaced them.
		assertEquals(days(10, 18), storedDays(1));
		cellOf(10).performClick();
		assertEquals(Arrays.asList("现场确认"), listedTitles());

		click(R.id.calendar_left_arrow);
		cellOf(5).performClick();
		List<String> fifth = listedTitles();
		fifth.remove("今日事件");	// today may be the 5th
		assertEquals(Arrays.asList("网上报名开始", "报名照片采集"), fifth);
		// The grey 5th of the next month lists none of this month's 5th.
		cellOf(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 5).performClick();
		assertEquals(Arrays.asList(), listedTitles());
	}

	@Test
	public void aReplyForAMonthNoLongerShownChangesNothingOnScreen() throws Exception {
		open();
		// Clicking without settle leaves next month's fetch running while the left arrow brings
		// this month back. Its reply is still stored for next month but leaves this month's marks
		// as they were.
		activity.findViewById(R.id.calendar_right_arrow).performClick();
		click(R.id.calendar_left_arrow);
		assertEquals(days(10, 18), storedDays(1));
		assertEquals(days(5, 20), markedDays());
	}

	@Test
	public void failedFetchShowsErrorAndIsTriedOnNextVisit() throws Exception {
		open();
		// Pointing the HTTP proxy port at a port just closed makes the next fetch fail with the
		// network error and store nothing. Restoring the port, then leaving the month and
		// returning, fetches it again.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		click(R.id.calendar_right_arrow);
		assertEquals(ErrHandler.getInfoFromInt(ErrHandler.ERR_NETWORK),
				ShadowToast.getTextOfLatestToast());
		assertEquals(days(), storedDays(1));

		System.setProperty("http.proxyPort", port);
		click(R.id.calendar_left_arrow);
		click(R.id.calendar_right_arrow);
		assertEquals(days(10, 18), storedDays(1));
	}

	private void open() throws InterruptedException {
		activity = Robolectric.setupActivity(FragmentActivity.class);
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new CalendarFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		settle();
	}

	/** Clicks, then waits for the fetch it may start and its onPostExecute. */
	private void click(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * Queues a countdown behind any pending task on the serial executor. Once it runs, the earlier
	 * tasks' background work is done, and idling then runs their onPostExecute. The result of the
	 * 15-second wait is not checked.
	 */
	private void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new DBManager on the application reads the same stored events. Calendar.MONTH is
	 * zero-based, hence the +1.
	 */
	private TreeSet<Integer> storedDays(int monthsAhead) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, monthsAhead);
		return new TreeSet<Integer>(new DBManager(RuntimeEnvironment.getApplication())
				.getEventOfMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).keySet());
	}

	private static TreeSet<Integer> days(Integer... days) {
		return new TreeSet<Integer>(Arrays.asList(days));
	}

	/** Day cell of the shown month: the grid rows follow the title and the weekday names. */
	private TextView cellOf(int day) {
		ViewGroup calendar = (ViewGroup) activity.findViewById(R.id.calendar_title_view).getParent();
		List<TextView> cells = new ArrayList<TextView>();
		for (int r = 2; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				cells.add((TextView) row.getChildAt(c));
			}
		}
		int first = 0;
		while (!cells.get(first).getText().toString().equals("1")) {
			first++;
		}
		return cells.get(first + day - 1);
	}

	private TreeSet<Integer> markedDays() {
		TreeSet<Integer> marked = new TreeSet<Integer>();
		// Cells after the month's last day are the next month's, never marked.
		for (int day = 1; day <= 31; day++) {
			// Index 3 of the compound drawables is the bottom one, which is where a day's mark
			// sits.
			if (cellOf(day).getCompoundDrawables()[3] != null) {
				marked.add(day);
			}
		}
		return marked;
	}

	private List<String> listedTitles() {
		ListView list = (ListView) activity.findViewById(R.id.listView_event);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each adapter item as a CalendarEvent and takes getTile(), the title shown in
			// the list.
			titles.add(((CalendarEvent) list.getAdapter().getItem(i)).getTile());
		}
		return titles;
	}
}

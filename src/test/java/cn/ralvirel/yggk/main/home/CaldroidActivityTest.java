/*
 * Opens CaldroidActivity, checks its list of three sample rows, then clicks two day cells of the
 * current month. A click shows the cell's text in a toast and moves the selected border to the
 * clicked cell, returning the previous cell to the plain background.
 */
package cn.ralvirel.yggk.main.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J17. */
@RunWith(RobolectricTestRunner.class)
public class CaldroidActivityTest {

	@Test
	public void opensWithSampleRowsAndMarksSelectedDayOfThisMonth() {
		CaldroidActivity activity = Robolectric.setupActivity(CaldroidActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// The expected titles are each letter of "abc" repeated five times: aaaaa, bbbbb,
			// ccccc.
			assertEquals("abc".substring(i, i + 1).repeat(5), ((TextView) list.getAdapter()
					.getView(i, null, list).findViewById(R.id.title_textview_news_item)).getText()
					.toString());
		}

		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Since today % 20 runs from 0 to 19, the first index runs from 7 to 26 and the second is
		// at most 27, inside the range the helper treats as this month's. For example, on the 25th
		// the cells are 12 and 13.
		TextView first = cell(activity, 7 + today % 20);
		TextView second = cell(activity, 7 + today % 20 + 1);
		first.performClick();
		assertEquals(first.getText(), ShadowToast.getTextOfLatestToast());
		second.performClick();
		assertEquals(R.drawable.red_border_gray_bg,
				shadowOf(second.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.cell_bg, shadowOf(first.getBackground()).getCreatedFromResId());
	}

	/** Cells 7 to 27 of the six weeks are always days of the shown month. */
	private TextView cell(CaldroidActivity activity, int index) {
		ViewGroup calendar = (ViewGroup) activity.findViewById(R.id.calendar_title_view)
				.getParent();
		// The calendar's first two children come before the grid rows, so cell index maps to child
		// 2 + index / 7 and column index % 7. For example, index 13 maps to child 3, column 6.
		return (TextView) ((ViewGroup) calendar.getChildAt(2 + index / 7)).getChildAt(index % 7);
	}
}

package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvirel.yggk.R;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the month calendar of the changed Caldroid library that the app was built with,
 * which no registry serves (the published releases have no setEventMap or CalendarEvent). A support
 * Fragment built in code: a title with previous / next arrows, the weekday names and six weeks of
 * day cells (TextViews, Sunday first, days of the other months in grey). Days of the shown month
 * that have events in the event map carry a green dot; selected days get the red-bordered cell
 * background. Its drawables are the library's, which live in the app's resources.
 */
public class CaldroidFragment extends Fragment {
	/** Argument keys: month 1 to 12 and year of the month shown first; today's when absent. */
	public static final String MONTH = "month";
	public static final String YEAR = "year";

	private static final int CELLS = 42;

	private int month;
	private int year;
	private Map<Integer, List<CalendarEvent>> eventMap = new HashMap<Integer, List<CalendarEvent>>();
	private final List<DateTime> selectedDates = new ArrayList<DateTime>();
	private CaldroidListener caldroidListener;

	private TextView monthTitleTextView;
	private final TextView[] cells = new TextView[CELLS];
	private final DateTime[] cellDates = new DateTime[CELLS];

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/**
	 * Day of month of the shown month → its events. The map itself is kept, not copied; the marks
	 * change on the next refreshView.
	 */
	public void setEventMap(Map<Integer, List<CalendarEvent>> eventMap) {
		this.eventMap = eventMap;
	}

	/** Adds the days from fromDate to toDate, both included, to the selection. */
	public void setSelectedDates(Date fromDate, Date toDate) {
		// Unlike Caldroid, whose setSelectedDates clears the old selection and returns on a null
		// or reversed range, this adds to the selection: a reversed range adds nothing, and a null
		// date throws.
		DateTime to = CalendarHelper.convertDateToDateTime(toDate);
		for (DateTime day = CalendarHelper.convertDateToDateTime(fromDate); !day.gt(to); day = day
				.plusDays(1)) {
			selectedDates.add(day);
		}
	}

	public void clearSelectedDates() {
		selectedDates.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DateTime today = DateTime.today(TimeZone.getDefault());
		Bundle args = getArguments();
		month = args == null ? today.getMonth() : args.getInt(MONTH, today.getMonth());
		year = args == null ? today.getYear() : args.getInt(YEAR, today.getYear());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleView = new LinearLayout(context);
		titleView.setId(R.id.calendar_title_view);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.addView(arrow(context, R.id.calendar_left_arrow, "<", -1));
		monthTitleTextView = new TextView(context);
		monthTitleTextView.setId(R.id.calendar_month_year_textview);
		monthTitleTextView.setGravity(Gravity.CENTER);
		monthTitleTextView.setTextSize(18);
		monthTitleTextView.setTextColor(Color.BLACK);
		titleView.addView(monthTitleTextView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleView.addView(arrow(context, R.id.calendar_right_arrow, ">", 1));
		root.addView(titleView);

		String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		LinearLayout row = null;
		for (int i = 0; i < 7; i++) {
			if (row == null) {
				row = addRow(root);
			}
			TextView name = cell(context, row);
			name.setText(weekdays[i + 1]);
			name.setTextColor(Color.DKGRAY);
		}
		for (int i = 0; i < CELLS; i++) {
			if (i % 7 == 0) {
				row = addRow(root);
			}
			final int index = i;
			cells[i] = cell(context, row);
			cells[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (caldroidListener != null) {
						caldroidListener.onSelectDate(
								CalendarHelper.convertDateTimeToDate(cellDates[index]), v);
					}
				}
			});
			cells[i].setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (caldroidListener != null) {
						caldroidListener.onLongClickDate(
								CalendarHelper.convertDateTimeToDate(cellDates[index]), v);
					}
					return true;
				}
			});
		}
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		return root;
	}

	/** Redraws the title and the cells from the month, the selection and the event map. */
	public void refreshView() {
		if (monthTitleTextView == null) {
			return;
		}
		DateTime first = DateTime.forDateOnly(year, month, 1);
		monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
				.format(CalendarHelper.convertDateTimeToDate(first)));
		DateTime day = first.minusDays(first.getWeekDay() - 1);
		for (int i = 0; i < CELLS; i++, day = day.plusDays(1)) {
			cellDates[i] = day;
			boolean inMonth = day.getMonth() == month;
			boolean marked = inMonth && eventMap != null && eventMap.get(day.getDay()) != null
					&& !eventMap.get(day.getDay()).isEmpty();
			cells[i].setText(String.valueOf(day.getDay()));
			cells[i].setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
			cells[i].setBackgroundResource(isSelected(day) ? R.drawable.red_border_gray_bg
					: R.drawable.cell_bg);
			cells[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					marked ? R.drawable.green_dot_calendar_event : 0);
		}
	}

	private boolean isSelected(DateTime day) {
		for (DateTime selected : selectedDates) {
			if (selected.isSameDayAs(day)) {
				return true;
			}
		}
		return false;
	}

	private void changeMonth(int step) {
		month += step;
		if (month < 1) {
			month = 12;
			year--;
		} else if (month > 12) {
			month = 1;
			year++;
		}
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
		refreshView();
	}

	private Button arrow(Context context, int id, String text, final int step) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(step);
			}
		});
		return button;
	}

	private LinearLayout addRow(LinearLayout root) {
		LinearLayout row = new LinearLayout(root.getContext());
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(Context context, LinearLayout row) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(16);
		// High enough for the event dot, so that all weeks are the same height.
		cell.setMinHeight((int) (34 * context.getResources().getDisplayMetrics().density));
		row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return cell;
	}
}

/*
 * Shows a month calendar with event markers and, under it, the events of the selected day. Events
 * are read from the local database one month at a time into eventMap, which is keyed by day of
 * month and given to the calendar. A background task fetches the same month from the server and
 * saves it to the database. If that month is still on screen when the task ends, the map is read
 * again and both views are refreshed. loadedMonth and shownMonth use one key, year followed by
 * month, so a month fetched once is not fetched again on later month changes. eventList is a
 * single list shared with the adapter and refilled in place.
 */
package cn.ralvirel.yggk.main.home.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.calendarevent.CalendarEventController;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.dao.DBManager;
import cn.ralvirel.yggk.main.BaseFragment;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarEvent;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarFragment extends BaseFragment {

	private final String TAG = getClass().getSimpleName();
	private CaldroidFragment caldroidFragment;

	/** The selected day, or null while no day is selected. */
	private DateTime selectedDateTime;
	private HashMap<Integer, List<CalendarEvent>> eventMap;
	private DBManager manager;
	// 标记已加载的日历信息月份
	private Map<String, Integer> loadedMonth = new HashMap<String, Integer>();
	// 当前显示的月份，与 loadedMonth 同一格式
	private String shownMonth;

	private Button backbutton;
	private TextView titleTextView;

	private List<CalendarEvent> eventList;
	private CalendarEventAdapter eventAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Today is the first selection; onCreateView marks it in the calendar.
		selectedDateTime = DateTime.today(TimeZone.getDefault());
		manager = new DBManager(getActivity());
		// The database copy is shown at once, before the server fetch started below returns.
		eventMap = manager.getEventOfMonth(selectedDateTime.getYear(),
				selectedDateTime.getMonth());
		// Numbers are joined with no separator and the month is not padded, so month 3 adds "3"
		// and month 11 adds "11".
		shownMonth = selectedDateTime.getYear() + "" + selectedDateTime.getMonth();
		// init event list
		loadEventList(selectedDateTime);
		new LoadCalendarTask().execute(selectedDateTime.getYear(), selectedDateTime.getMonth());

		caldroidFragment = new CaldroidFragment();
		// The calendar keeps this map object. refreshEventMap puts a new object in the field, so
		// setEventMap has to be called again after it.
		caldroidFragment.setEventMap(eventMap);
		Bundle args = getArguments();
		caldroidFragment.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_calendar, container,
				false);

		backbutton = (Button) rootView
				.findViewById(R.id.back_button_in_actionbar);
		backbutton.setVisibility(View.INVISIBLE);

		titleTextView = (TextView) rootView
				.findViewById(R.id.title_textview_actionbar);
		titleTextView.setText("高考日历");

		// create fragment with caldroid view
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		// commit only schedules the transaction. The listener and the selected dates below are set
		// on the fragment object itself, so they do not wait for it.
		t.replace(R.id.fragment_calender, caldroidFragment);
		t.commit();

		caldroidFragment.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				// Clearing first leaves exactly one selected day.
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.refreshView();

				// Stored so that a later fetch result can reload the list for the same day.
				selectedDateTime = CalendarHelper.convertDateToDateTime(date);
				loadEventList(selectedDateTime);
				eventAdapter.notifyDataSetChanged();
			}

			@Override
			public void onChangeMonth(int month, int year) {
				
				// Must run before setEventMap, which then passes the newly read map to the
				// calendar. shownMonth is updated before loadEventList and before the loadedMonth
				// check.
				refreshEventMap(year, month);
				shownMonth = year + "" + month;
				// A month change drops the selection. With null, loadEventList here and any later
				// task result leave the list empty until a day is tapped.
				selectedDateTime = null;
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setEventMap(eventMap);
				loadEventList(null);
				caldroidFragment.refreshView();
				eventAdapter.notifyDataSetChanged();
				// Same key format as in LoadCalendarTask.onPostExecute, which also marks a fetched
				// month while it is still shown.
				if(!loadedMonth.containsKey(year+""+month)){
					LoadCalendarTask lTask = new LoadCalendarTask();
					lTask.execute(year, month);
				}
			}
		});

		ListView listView = (ListView) rootView
				.findViewById(R.id.listView_event);
		// The adapter keeps this list reference, so loadEventList has to refill the same list and
		// not assign a new one.
		eventAdapter = new CalendarEventAdapter(eventList, getActivity());
		listView.setAdapter(eventAdapter);

		// set default selected day to today
		Date todayDate = CalendarHelper
				.convertDateTimeToDate(selectedDateTime);
		// Marks the day set in onCreate.
		caldroidFragment.setSelectedDates(todayDate, todayDate);

		return rootView;
	}
	
	/**
	 * clear empties the map the calendar still holds, so until setEventMap hands it the new map it
	 * has no markers.
	 */
	private void refreshEventMap(Integer year,Integer month){
		eventMap.clear();
		eventMap = manager.getEventOfMonth(year, month);
	}

	/**
	 * Refills the shared list in place. A null date, a day of another month than the shown one
	 * (eventMap is keyed by day of month only) or a day with no entry leaves it empty.
	 */
	private void loadEventList(DateTime date) {

		// Created here because onCreate calls this before the adapter exists.
		if(eventList == null){
			eventList = new ArrayList<CalendarEvent>();
		}
		eventList.clear();
		if (date !=null && (date.getYear() + "" + date.getMonth()).equals(shownMonth)
				&& eventMap.containsKey(date.getDay())) {
			eventList.addAll(eventMap.get(date.getDay()));
		}
	}

	/**
	 * 日历事件列表的适配器
	 * 
	 */
	class CalendarEventAdapter extends BaseAdapter {

		/**
		 * The same object as eventList, so the adapter shows what loadEventList puts in it after
		 * notifyDataSetChanged.
		 */
		private List<CalendarEvent> list;
		private LayoutInflater mInflater;

		public CalendarEventAdapter(List<CalendarEvent> eventList,
				Context context) {
			this.list = eventList;
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get a View that displays the data at the specified position in
			// the data set.
			CalendarEvent event = (CalendarEvent) getItem(position);
			final int p = position;
			final View v = convertView;

			// A recycled row is reused as it is; a row is inflated only when convertView is null.
			if (v == null)

				convertView = mInflater.inflate(
						R.layout.listitem_calendar_event, parent, false);
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.linearLaout_event_container);
			TextView txt_title = (TextView) convertView
					.findViewById(R.id.txt_title_event);
			TextView txt_time = (TextView) convertView
					.findViewById(R.id.txt_time_event);
			// Rows 0, 2, 4… get bg_event_1 and odd rows get bg_event_2. The background is set on
			// every bind because a recycled row may carry the other one.
			if (p % 2 == 0) {
				layout.setBackgroundResource(R.drawable.bg_event_1);
			} else {
				layout.setBackgroundResource(R.drawable.bg_event_2);
			}
			txt_title.setText(event.getTile());
			txt_time.setText(event.getDisplayTime());

			return convertView;
		}
	}

	/**
	 * Takes year and month as params[0] and params[1]. The result is 0 on success, otherwise the
	 * error code from ResultErrorException.
	 */
	class LoadCalendarTask extends AsyncTask<Integer, Void, Integer> {
		private List<CalendarEvent> list = null;
		private Integer[] mParams;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Kept so onPostExecute can save the events and build the loadedMonth key from them.
			mParams = params;
			try {
				CalendarEventController controller = new CalendarEventController(
						"http://api.exam-service.example/yggk/v1/json");
				list = controller.getCalendarEvent(params[0], params[1]);
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if(result==0){
				
				// Saved first so that refreshEventMap below reads the fetched events back from the
				// database.
				manager.saveEvent(list, mParams[0].toString(), mParams[1].toString());
				// Marked only on success, so a month that failed is fetched again the next time
				// the user changes to it.
				loadedMonth.put(""+mParams[0]+mParams[1],1);
				// If the user has moved to another month in the meantime, only the database is
				// updated; it is read when that month is shown again.
				if (shownMonth.equals(""+mParams[0]+mParams[1])) {
					refreshEventMap(mParams[0], mParams[1]);
					caldroidFragment.setEventMap(eventMap);
					caldroidFragment.refreshView();
					// Uses the current selection; after a month change it is null and the list
					// stays empty.
					loadEventList(selectedDateTime);
					eventAdapter.notifyDataSetChanged();
				}
			}else{
				// ErrHandler turns the code into the toast text.
				showToast(ErrHandler.getInfoFromInt(result));
			}
		}
	}
}

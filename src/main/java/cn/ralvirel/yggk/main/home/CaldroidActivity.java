/*
 * Shows a month calendar from the Caldroid library together with a list of three hard-coded news
 * items. onCreate builds the calendar fragment for the current month, connects it to listener and
 * fills the list through DateListAdapter. Tapping a day of the current month gives that cell a
 * bordered background and gives the previously marked cell, kept in firstView, its plain
 * background again. Every tap, month change and long press shows a toast. Each list row is
 * inflated from one of two layouts chosen by the item's type field, and a matching view holder
 * fills it and sets its badge through setFb.
 */
package cn.ralvirel.yggk.main.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.ui.PullDownListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows a usage of Caldroid
 * 
 */
public class CaldroidActivity extends BaseActivity implements PullDownListView.OnRefreshListioner {
	
	
    /**
     * Used only by the long-press toast, which shows year, month and day separated by spaces.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd");
    /**
     * The day cell that currently has the highlight background; it stays null until the first tap
     * on a current-month day.
     */
    TextView firstView = null;
    private LayoutInflater inflater;
    ListView listView = null;
    /**
     * Backs DateListAdapter and is filled in onCreate before the adapter is set.
     */
    List<News> list = new ArrayList<News>();
    
    
	final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
        	// The tapped cell is handled as a TextView so that both its background and its text
        	// can be used.
        	TextView tv = (TextView) view;
        	String month =new SimpleDateFormat("MM").format(date);
        	String currentMonth =new SimpleDateFormat("MM").format(new Date());
        	// Only the two-digit month is compared, so the year of the tapped date is not checked.
        	// A day from another month leaves the highlight where it is.
        	if(month.equals(currentMonth)){
        		tv.setBackgroundResource(R.drawable.red_border_gray_bg);
        		// The old cell gets its plain background back before the new cell is remembered.
        		// Tapping the marked cell again changes nothing more, because it already has the
        		// highlight.
        		if(firstView!=null){
        			if(firstView!=tv){
        				firstView.setBackgroundResource(R.drawable.cell_bg);
            			firstView=tv;
        			}
        		}else{
        			firstView =tv;
        		}
        		
        	}
            Toast.makeText(getApplicationContext(), tv.getText(),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onChangeMonth(int month, int year) {
            String text = "month: " + month + " year: " + year;
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            Toast.makeText(getApplicationContext(),
                    "Long click " + formatter.format(date),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCaldroidViewCreated() {
            Toast.makeText(getApplicationContext(),
                    "Caldroid view is created",
                    Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup caldroid fragment
         CaldroidFragment caldroidFragment = new CaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();
        // Calendar.MONTH counts from 0, so 1 is added: in May the field holds 4 and 5 is passed.
        Calendar cal = Calendar.getInstance();
        args.putInt(com.roomorama.caldroid.CaldroidFragment.MONTH,
                cal.get(Calendar.MONTH) + 1);
        args.putInt(com.roomorama.caldroid.CaldroidFragment.YEAR,
                cal.get(Calendar.YEAR));
        

        // The listener and the arguments are set before the transaction commits, so the fragment
        // has both when it builds its view.
        caldroidFragment.setCaldroidListener(listener);
        caldroidFragment.setArguments(args);

        // Replacing into calendar1, and finding listView1 below, both need the layout set in
        // initUI to be in place already.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
        
        listView = (ListView) this.findViewById(R.id.listView1);
        
        inflater = LayoutInflater.from(this);
        

		// Three sample items with types 1, 0 and 1, so rows one and three use the title-only
		// layout and row two uses the layout with a summary. is_hot is 0 in each, so no row shows
		// a badge.
		News obj = new News();
		obj.id=1;
		obj.title="aaaaa";
		obj.is_top=0;
		obj.is_hot=0;
		obj.is_comment=1;
		obj.type=1;
		obj.summary="";
		obj.author="aaa";
		obj.date="2015-05-18";
		obj.imglist=null;
		obj.link_url="";
		list.add(obj);
		
		obj = new News();
		obj.id=2;
		obj.title="bbbbb";
		obj.is_top=0;
		obj.is_hot=0;
		obj.is_comment=1;
		obj.type=0;
		obj.summary="summarybb";
		obj.author="authorbb";
		obj.date="2015-05-19";
		obj.imglist=null;
		obj.link_url="";
		list.add(obj);
		
		obj = new News();
		obj.id=3;
		obj.title="ccccc";
		obj.is_top=0;
		obj.is_hot=0;
		obj.is_comment=1;
		obj.type=1;
		obj.summary="";
		obj.author="authorcc";
		obj.date="2015-05-19";
		obj.imglist=null;
		obj.link_url="";
		list.add(obj);
        
        listView.setAdapter(new DateListAdapter());

    }
    
    /**
     * Adapter over list. It reports two view types, so ListView passes back for reuse only a row
     * built for the same type.
     */
    class DateListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is also the id, so an item's id changes if items before it are added or
			// removed.
			return position;
		}
		
		/**
		 * The value must be 0 or 1 to stay below getViewTypeCount, and the News type field is
		 * returned unchanged.
		 */
		@Override
		public int getItemViewType(int position) {
			News news = (News)this.getItem(position);
			return  news.type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderNewsWithSummary holderNewsSummary = null;
			ViewHolderNewsOnlyTitle holderNewsTitle = null;
			final int type = getItemViewType(position);
			News news = (News) this.getItem(position);
			// A new row is inflated and its holder stored as the tag. A reused row was built for
			// the same view type, so the tag cast in the else branch matches.
			if (convertView == null) {
				switch (type) {
				case 0 :
					convertView = inflater.inflate(
							R.layout.listitem_news_with_summary, parent, false);
					holderNewsSummary = new ViewHolderNewsWithSummary();
					holderNewsSummary.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsSummary.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsSummary.summaryTextView = (TextView) convertView
							.findViewById(R.id.summary_textview_news_item);
					holderNewsSummary.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsSummary);
					break;
				case 1:
					convertView = inflater.inflate(
							R.layout.listitem_news_title_only, parent, false);
					holderNewsTitle = new ViewHolderNewsOnlyTitle();
					holderNewsTitle.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsTitle.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsTitle.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsTitle);
					break;
				}
			} else {
				switch (type) {
				case 0:
					holderNewsSummary = (ViewHolderNewsWithSummary) convertView
							.getTag();
					break;
				case 1:
					holderNewsTitle = (ViewHolderNewsOnlyTitle) convertView
							.getTag();
					break;
				}
			}
			// Both branches arrive here with the holder for this type, which writes the item's
			// fields into the row.
			switch (type) {
			case 0:
				holderNewsSummary.setNews(news);
				break;
			case 1:
				holderNewsTitle.setNews(news);
				break;
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
		}
		
	}
    
    /**
     * Keeps the title, date and badge views of a title-only row, so getView does not search for
     * them again on reuse.
     */
    class ViewHolderNewsOnlyTitle {
		TextView titleTextView;
		TextView dateTextView;
		TextView fbTextView;
		
		/**
		 * 封装
		 */
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			setFb(news.is_hot, fbTextView);
		}
	}
    
    /**
     * Same as the title-only holder, plus the view for the summary.
     */
    class ViewHolderNewsWithSummary {
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		/**
		 * 封装
		 */
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			setFb(news.is_hot, fbTextView);
		}
	}

    /** 独家:1,热点:2,头条:3, 专题:4 */
	private void setFb(int isHot, TextView textView) {
		// Values 1 to 4 show the matching label and 0 hides the view. Any other value leaves the
		// visibility and text unchanged, which on a reused row may still be the previous item's.
		switch (isHot) {
		case 0:
			textView.setVisibility(View.GONE);
			break;
		case 1:
			textView.setVisibility(View.VISIBLE);
			textView.setText("独家");
			break;
		case 2:
			textView.setVisibility(View.VISIBLE);
			textView.setText("热点");
			break;
		case 3:
			textView.setVisibility(View.VISIBLE);
			textView.setText("头条");
			break;
		case 4:
			textView.setVisibility(View.VISIBLE);
			textView.setText("专题");
			break;
		}
	}

	@Override
	protected void initUI() {
		// Sets the layout that holds calendar1 and listView1, which onCreate looks up.
		this.setContentView(R.layout.activity_caldroid);
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
    
}

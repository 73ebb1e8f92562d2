/*
 * Shows one subject taken from the intent: its title, a favorite button that stores it locally,
 * and a row of section buttons, each backed by a NewsListFragment. Sections come from
 * SubjectController through LoadSection when a network is active and are then cached, or come from
 * the file cache when offline. Either path fills sectionList and builds one button per entry in
 * initSectionList; initSectionUI then places the buttons and shows the first section, and
 * onButtonSeclected swaps fragments after that. sectionList, sectionButtonList and fragmentArray
 * share indexes, so they must stay in step.
 */
package cn.ralvirel.yggk.main.subject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSection;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.subject.SubjectController;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.news.NewsListFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubjectActivity extends BaseActivity
{
	public static final String ARG_SUBJECT = "subject";
	public static final String ARG_SUBJECT_ID = "subject_id";
	
	private Subject subject;
	private SubjectController controller;
	private List<SubjectSection> sectionList = new ArrayList<SubjectSection>();
	private List<Button> sectionButtonList = new ArrayList<Button>();
	/**
	 * Slots are filled lazily the first time a section is shown, so each fragment is created once
	 * and is afterwards only hidden or shown.
	 */
	private Fragment fragmentArray[];
	/**
	 * The fragment currently visible in news_frame_subject; every switch hides it before showing
	 * the new one.
	 */
	private Fragment showedFragment;
	private View topView;
	private LinearLayout sectionLayout;//the layout hold the button
	private Button favoriteButton;
	private LayoutInflater inflater;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageDownloader downloader;
	private Button selectedButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		subject = (Subject)getIntent().getSerializableExtra(ARG_SUBJECT);
		setTitle(subject.title);
		// A subject that is already stored starts with the button disabled, the same state
		// saveSubject leaves after a successful insert.
		if(this.getManager().hasSubject(subject.id))
		{
			favoriteButton.setEnabled(false);
		}
		inflater = LayoutInflater.from(this);
		fragmentManager = getSupportFragmentManager();
		controller = new SubjectController("http://app.portal.example/api/v1/json");
		loadSection();
	}
	

	/**
	 * Example with three sections and the first shown: tapping the third creates its fragment,
	 * adds it, hides the first and shows the third; tapping the first again only hides the third
	 * and shows the first. A disabled button blocks re-tapping the shown section.
	 */
	private void onButtonSeclected(int index)
	{
		Button toSelectButton = sectionButtonList.get(index);
		if(selectedButton != null)
		{
			selectedButton.setEnabled(true);
		}
		selectedButton = toSelectButton;
		selectedButton.setEnabled(false);
		if(fragmentArray[index] == null)
		{
			fragmentArray[index] = new NewsListFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SUBJECT_ID, subject.id);
			args.putInt("section_id",sectionList.get(index).id);
			fragmentArray[index].setArguments(args);
			
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.news_frame_subject,fragmentArray[index]);
			fragmentTransaction.hide(showedFragment);
			fragmentTransaction.show(fragmentArray[index]);
			fragmentTransaction.commit();
			showedFragment = fragmentArray[index];
		}
		else
		{
			if(showedFragment != fragmentArray[index])
			{
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.hide(showedFragment);
				fragmentTransaction.show(fragmentArray[index]);
				fragmentTransaction.commit();
				showedFragment = fragmentArray[index];
			}
		}
	}

	@Override
	protected void initUI()
	{
		setContentView(R.layout.activity_subject);
		sectionLayout = (LinearLayout)findViewById(R.id.section_linearlayout_subject);
		favoriteButton = (Button)findViewById(R.id.favorite_button_actionbar_subject_activity);

		favoriteButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				saveSubject();
			}
		});
	}
	
	/**
	 * Builds the header once and returns the same view on later calls; the HTML content is set
	 * only when it is non-empty.
	 */
	public View getTopView(int subjectId)
	{
		if(topView == null)
		{
			topView = inflater.inflate(R.layout.top_view_subject_activity, null);
			ImageView imageView = (ImageView)topView.findViewById(R.id.top_view_imageview_subject_actiivty);
			TextView textView = (TextView)topView.findViewById(R.id.top_view_textview_subject_actiivty);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			
			downloader = this.getDownLoader();
			downloader.download(subject.image, imageView);
			
			
			if(subject.content != null && !subject.content.equals(""))
				textView.setText(Html.fromHtml(subject.content));
		}
		return topView;
	}
	
	private void initSectionList()
	{
		for(int i = 0;i < sectionList.size();i++)
		{
			// Each listener captures its own copy, so the button at position 2 always selects
			// index 2 rather than the loop's final value.
			final int index = i;//注意这个容易犯错
			Button sectionButton = (Button)inflater.inflate(R.layout.widget_section_button, null);
			sectionButton.setText(sectionList.get(i).title);
			sectionButtonList.add(sectionButton);
			
			sectionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onButtonSeclected(index);
				}
			});
			// Because this sits inside the loop, the last pass leaves a fresh array with one null
			// slot per section; with no sections it stays null, which initSectionUI accepts
			// because it touches the array only when the list is non-empty.
			fragmentArray = new Fragment[sectionList.size()];
		}
	}
	
	private void initSectionUI()
	{
		for(int i = 0;i < sectionButtonList.size();i++)
		{
			sectionLayout.addView(sectionButtonList.get(i));
		}
		// The first section is shown by default with replace, which clears anything already in the
		// frame, and its button starts disabled as the selected one.
		if(sectionList.size()>0)
		{
			sectionButtonList.get(0).setEnabled(false);
			selectedButton = sectionButtonList.get(0);
			fragmentArray[0] = new NewsListFragment();
			Bundle args = new Bundle();
			args.putInt("section_id", sectionList.get(0).id);
			args.putInt(ARG_SUBJECT_ID, subject.id);
			fragmentArray[0].setArguments(args);
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.news_frame_subject, fragmentArray[0]);
			// The sections may arrive after the user has left the screen and its state is saved;
			// the list is shown all the same when the user comes back.
			if(!isFinishing())
				fragmentTransaction.commitAllowingStateLoss();
			showedFragment = fragmentArray[0];
		}
	}
	
	/**
	 * Stores the subject with today's date as year/month/day; the button is disabled only when the
	 * insert reports success.
	 */
	private void saveSubject()
	{
		if(!this.getManager().hasSubject(subject.id))
		{
			Date date=new Date();  
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy/MM/dd");  
			String time = formatter.format(date); 
			if(this.getManager().insertSubject(subject,time))
			{
				showToast("收藏成功");
				favoriteButton.setEnabled(false);
			}
		}
	}
	
	private void loadSection()
	{
		if(isNetworkConnected())
		{
			LoadSection load = new LoadSection();//use the subject id to load the section
			load.execute(subject.id);
		}
		else
		{
			// Offline, the cached list replaces sectionList and the UI is built at once on the
			// current thread.
			sectionList = getFileCache().getSubjectSection(subject.id);
			initSectionList();
			initSectionUI();
		}
	}
	
	/**
	 * No active network gives null and therefore false.
	 */
	private boolean isNetworkConnected()
	{
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null)
		{
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	
	class LoadSection extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			try
			{
				// On an exception nothing is added, so sectionList stays unchanged and
				// onPostExecute places no new buttons before the error toast.
				sectionList.addAll(controller.getSection(params[0]));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return -1;
			}
			catch (ResultErrorException e)
			{
				e.printStackTrace();
				return e.errCode;
			}
			// Buttons are built and the list is cached only after a successful fetch, so the
			// offline path later reads the last list that loaded.
			initSectionList();
			getFileCache().saveSubjectSection(sectionList,subject.id);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			//update the ui, or tell why there is nothing to show
			initSectionUI();
			if(result != 0)
				showToast(ErrHandler.getInfoFromInt(result));
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}

/*
 * Shows a row of news section buttons and, below them, one news list fragment per section. When
 * the view is created, sections are fetched by the controller on a background task if a network is
 * available and saved to the file cache; otherwise the cached sections are read at once. Buttons
 * are built into sectionButtonList, added to the layout, and one section is preselected with a
 * replace transaction. Later clicks reuse the fragment held in fragmentArray for that index,
 * creating and adding it only the first time, and switch between sections with hide and show.
 */
package cn.ralvirel.yggk.main.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.news.Section;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewsHomeFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;//for add,replace and hide and show of fragments

    private LinearLayout sectionLayout;
    /**
     * Parallel to sectionList: the button at index i opens the section at index i.
     */
    private List<Button> sectionButtonList = new ArrayList<Button>();
    private List<Section> sectionList = new ArrayList<Section>();

    private NewsController controller;
    FileCache fileCache;
    //button selected handling
    private Button selectedButton;
    /**
     * One slot per section, filled the first time that section is selected; null means no fragment
     * exists yet for that index.
     */
    private Fragment[] fragmentArray;
    /**
     * The fragment now visible in the frame; the next selection of another section hides it.
     */
    private Fragment showedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new NewsController("http://app3.exam-portal.example/yggk/v1/json");
        // The activity's fragment manager is used, so the section fragments go into the activity's
        // frame rather than being children of this fragment.
        fragmentManager = getActivity().getSupportFragmentManager();
        fileCache = new FileCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_home, null);
        sectionLayout = (LinearLayout) rootView.findViewById(R.id.section_linearlayout_news);
        // Kept because initSectionList inflates the buttons later, possibly after the background
        // load has finished.
        this.inflater = inflater;
        loadSection();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on a button click with that button's position. It re-enables the previous button and
     * disables the clicked one, so the disabled button marks the current section and cannot be
     * clicked again.
     */
    private void onButtonSeclected(int index) {

        Button clickedButton = sectionButtonList.get(index);
        if(selectedButton == null) {
            selectedButton = clickedButton;
        } else {
            selectedButton.setEnabled(true);
            selectedButton = clickedButton;
        }
        selectedButton.setEnabled(false);

        // First visit to a section creates its list fragment with the section id as argument, adds
        // it and hides the old one in one transaction. For example, with section 0 shown and index
        // 1 clicked, fragment 1 is added and fragment 0 hidden.
        if(fragmentArray[index] == null) {
            fragmentArray[index] = new NewsListFragmentForNews();
            Bundle args = new Bundle();
            args.putInt("section_id", sectionList.get(index).id);
            fragmentArray[index].setArguments(args);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.news_frame_news_home, fragmentArray[index]);
            fragmentTransaction.hide(showedFragment);
            fragmentTransaction.show(fragmentArray[index]);
            fragmentTransaction.commit();
            showedFragment = fragmentArray[index];
        } else if(showedFragment != fragmentArray[index]) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(showedFragment);
            fragmentTransaction.show(fragmentArray[index]);
            fragmentTransaction.commit();
            showedFragment = fragmentArray[index];
        }
    }


    private boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }
    /*---------------------asynctask-----------------*/

    private void loadSection() {
        // The online path builds the UI in onPostExecute once loading ends; the offline path
        // builds it immediately from the cache.
        if(isNetworkConnected()) {
            LoadSection load = new LoadSection();
            load.execute();
        } else {
            showToast("无网络连接");
            sectionList = fileCache.getSection();
            initSectionList();
            initSectionUI();
        }

    }

    private void initSectionList() {
        // A rebuilt view gets new buttons; the old ones stay in the old layout.
        sectionButtonList.clear();
        for(int i = 0; i < sectionList.size(); i++) {
            // A copy of i, captured by the click listener so each button passes its own index.
            final int index = i;
            Button sectionButton = (Button) inflater.inflate(R.layout.widget_section_button, null);
            sectionButton.setText(sectionList.get(i).name);
            sectionButtonList.add(sectionButton);
            sectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonSeclected(index);
                }
            });
            // Sized to the section count so every section index has a fragment slot.
            fragmentArray = new Fragment[sectionList.size()];
        }
    }

    private void initSectionUI() {
        for (int i = 0; i < sectionButtonList.size(); i++) {
            sectionLayout.addView(sectionButtonList.get(i));
        }
        // With no sections, nothing is selected and the frame is left as it is.
        if (sectionList.size() > 0) {
            // Skipped when the fragment is no longer attached to an activity.
            if(getActivity() != null) {
                String temp = getActivity().getIntent().getStringExtra("zhengce");
                // With the "zhengce" extra present, the section at index 2 starts selected;
                // otherwise the first one does. Using replace clears whatever the frame held
                // before. The sections may arrive after the user has left the screen and its state
                // is saved; the list is shown all the same when the user comes back.
                if (temp != null) {
                    //默认选中政策文件
                    sectionButtonList.get(2).setEnabled(false);
                    selectedButton = sectionButtonList.get(2);
                    fragmentArray[2] = new NewsListFragmentForNews();
                    Bundle args = new Bundle();
                    args.putInt("section_id", sectionList.get(2).id);
                    fragmentArray[2].setArguments(args);
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.news_frame_news_home, fragmentArray[2]);
                    // Unlike commit, this does not throw when called after the activity's state
                    // has been saved.
                    fragmentTransaction.commitAllowingStateLoss();
                    showedFragment = fragmentArray[2];
                } else {
                    //默认选中第一个栏目
                    sectionButtonList.get(0).setEnabled(false);
                    selectedButton = sectionButtonList.get(0);
                    fragmentArray[0] = new NewsListFragmentForNews();
                    Bundle args = new Bundle();
                    args.putInt("section_id", sectionList.get(0).id);
                    fragmentArray[0].setArguments(args);
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.news_frame_news_home, fragmentArray[0]);
                    fragmentTransaction.commitAllowingStateLoss();
                    showedFragment = fragmentArray[0];
                }
            }

        }
    }

    /**
     * Returns 0 on success, -1 on an I/O failure, or the error code carried by
     * ResultErrorException; onPostExecute turns any nonzero code into a message through
     * ErrHandler.
     */
    class LoadSection extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A second load, after the view is rebuilt, replaces the sections it loaded before.
                sectionList.clear();
                sectionList.addAll(controller.getSections());
                // The cache is rewritten only after a successful fetch, so the offline path reads
                // the last list that loaded.
                fileCache.saveSection(sectionList);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            } catch (ResultErrorException e) {
                e.printStackTrace();
                return e.errCode;
            }
            // Builds the buttons before onPostExecute attaches them to the layout; it is not
            // reached when either exception returns early.
            initSectionList();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any nonzero code means no buttons were added, so only the error message is shown.
            if (result == 0) {
                initSectionUI();
            } else {
                showToast(ErrHandler.getInfoFromInt(result));
            }
        }
    }
}

/*
 * Shows the media attached to a chapter picked from a side drawer, grouped into figures, videos,
 * tables, slides, quizzes and algorithms, each with its own grid section and tab button.
 * refreshMediaList splits the chapter's media points by type code into six lists that the grid
 * adapters read. refreshTabContent then rebuilds the adapters, count labels and visibility, and
 * moves the first figure out of the grid into a large preview. Tab clicks only switch which
 * section and underline are visible, except the All tab, which runs the refresh again. Item clicks
 * hand the media point to the hosting EPUBReader, which swaps in a viewer, quiz or web view
 * fragment, or a video or web view activity is started.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.zendanor.android.commons.FontHelper;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderWebview;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;

/**
 * Class :EnhancedReaderFragment
 */
public class EnhancedReaderFragment extends Fragment implements WebViewLoadListener {

    /**
     * Filled by GetBookContentTask from the database helper, together with bookMediaPointList;
     * nothing else in this class reads either list.
     */
    private ArrayList<AdvNavPoint> allNavPointList;
    private ArrayList<MediaPoint> bookMediaPointList;
    public static final int GROUP = 0;
    public static final int CHILD = 1;
    public String selectedMediaId;
    public static final String TAG = "Enhanced";
    private View mFragmentView;
    private AdvNavMap bookAdvNavMap;
    private EPUBReader mEpubReader;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefEditor;
    /**
     * Drawer whose left pane holds the chapter index; the home button toggles it and
     * initChapterListFragment opens it on first display.
     */
    private NavpointDrawerLayout mDrawerLayout;
    /**
     * Chapter index fragment put into the left drawer pane by initChapterListFragment.
     */
    public EnhancedBookIndexList mEnhancedBookContentList;
    private int selectedGroupPosition;
    private int selectedChildPosition;

    /**
     * Read and written only through setGroup and isGroup; refreshTabContent takes its group flag
     * from the hosting EPUBReader instead.
     */
    boolean isGroupClicked;
    private ActionBar actionBar;
    ArrayList<MediaPoint> mediaList;
    /**
     * Single shared instance handed out by createInstance and cleared in onDestroy.
     */
    private static EnhancedReaderFragment mEnhancedReaderFragment;
    /**
     * Created in initChapterListFragment; onConfigurationChanged forwards to it, so a
     * configuration change before the view exists would find it null.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private SQLLiteHelper sqlLiteHelper;
    private TextView txtSubTitle;
    /**
     * Views come in matching sets per media type: a grid (gv*), a tab button (btn*), a section
     * layout (ll*), an underline view (v*), a tab container (ll_tab_*) and a count label (tv_*).
     */
    private ExpandableGridView gvImage, gvVideo, gvTable, gvSlide, gvQuiz, gvAlgo;
    /**
     * Copy of the reader's group-click flag, taken at the start of each refreshTabContent; the All
     * tab is shown only when it is true.
     */
    private boolean isFrmGroup;
    private Button btnTable, btnVideo, btnImage, btnListChart, btnQuiz, btnAll, btnAlgo;
    private LinearLayout llImage, llVideo, llTable, llSlide, llNoMedia, ll_quiz, llAlgo, ll_content;
    private View vTable, vVideo, vImage, vListChart, vQuiz, vAll, vAlgo;
    private ScrollView svContainer;
    private RelativeLayout rl_main;
    /**
     * Created once in onCreate and later cleared and refilled in place by refractorMediaList, so
     * the adapters built in initView go on wrapping the same list objects until a setter swaps one
     * out.
     */
    private ArrayList<MediaPoint> imageList, videoList, tableList, slideList, quizList, algoList;
    private HorizontalScrollView horizontalScrol;
    private TextView tv_img_count, tv_video_count, tv_table_count, tv_slide_count, tv_quiz_count, tv_algoCount;
    /**
     * Large preview of the first figure of the chapter; clicking it opens largeImageMediaPoint in
     * the content viewer.
     */
    private ImageView img_selected;
    private AdvNavPoint selectedNavpoint;
    private ContentAdapter imageAdapter, videoAdapter, tableAdapter, quizAdapter, slideAdapter, algoAdapter;
    private EPUBManager mEpubManager;
    /**
     * First figure taken out of imageList by refreshTabContent(true); shown in img_selected rather
     * than in the figure grid.
     */
    private MediaPoint largeImageMediaPoint;
    /**
     * Tab containers; refreshTabContent hides each one whose list is empty so only tabs with
     * content are offered.
     */
    private LinearLayout ll_tab_all, ll_tab_mage, ll_tab_video, ll_tab_table, ll_tab_slide, ll_tab_quiz, ll_tab_algo;


    /**
     * Returns the shared instance, creating it only when none exists; a later call with a
     * different fragmentId gets the existing instance, and its "index" argument keeps the first
     * value.
     */
    public static EnhancedReaderFragment createInstance(int fragmentId) {
        if (null == mEnhancedReaderFragment) {
            mEnhancedReaderFragment = new EnhancedReaderFragment();
            Bundle args = new Bundle();
            args.putInt("index", fragmentId);
            mEnhancedReaderFragment.setArguments(args);
        }
        return mEnhancedReaderFragment;
    }

    /**
     * Allocates the six media lists before any view exists, binds to the hosting EPUBReader and
     * EPUBManager, and records in preferences which book is open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageList = new ArrayList<MediaPoint>();
        videoList = new ArrayList<MediaPoint>();
        tableList = new ArrayList<MediaPoint>();
        slideList = new ArrayList<MediaPoint>();
        quizList = new ArrayList<MediaPoint>();
        algoList = new ArrayList<MediaPoint>();
        preferences = getActivity().getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
        prefEditor = preferences.edit();
        // The cast means this fragment can only be attached to an EPUBReader; any other host
        // activity throws ClassCastException here.
        mEpubReader = (EPUBReader) getActivity();
        mEpubManager = EPUBManager.getInstance();
        // The database helper is bound to the current book's id, so media and nav point queries in
        // GetBookContentTask are for that book.
        sqlLiteHelper = new SQLLiteHelper(mEpubReader, mEpubManager.getCurrentBookItem().getId());
        // Compares the stored "opened_book_id" with the shelf item: when a different book is
        // opened, "selected_group" is reset to 0 and the new id stored; the same book leaves both
        // untouched.
        String currentBookId = preferences.getString("opened_book_id", "");
        if (null != currentBookId && currentBookId.length() > 0) {
            String shelfItemId = mEpubManager.getShelfItem().getId();

            // Example: stored "B1" and shelf item "b2" differ, so selected_group becomes 0 and
            // "b2" is saved; stored "B1" and shelf "b1" match because the comparison ignores case,
            // so nothing is written.
            if (null != shelfItemId && shelfItemId.length() > 0 && !shelfItemId.equalsIgnoreCase(currentBookId)) {
                prefEditor.putInt("selected_group", 0);
                prefEditor.putString("opened_book_id", shelfItemId);
                prefEditor.commit();
            }
        } else {
            // No id stored yet: only the id is saved, and selected_group is left as it was.
            String shelfItemId = mEpubManager.getShelfItem().getId();
            prefEditor.putString("opened_book_id", shelfItemId);
            prefEditor.commit();
        }
        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected, which set
        // up the action bar and handle the home button.
        setHasOptionsMenu(true);
    }


    /**
     * Inflates without a parent and also reconfigures the host window: the action bar is shown,
     * the font is applied to the whole tree and the window goes full screen.
     */
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup mContainer, Bundle savedInstanceState) {
        mFragmentView = mLayoutInflater.inflate(R.layout.modified_enhanced_reader, null);
        mEpubReader.getActionBar().show();
        FontHelper.applyFont(mEpubReader, mFragmentView, "fonts/lato_regular.ttf");
        mEpubReader.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // Cached book navigation map from the reader; it is not read again in this class.
        bookAdvNavMap = mEpubReader.getBookContent();
        return mFragmentView;
    }

    /**
     * Order matters: initView finds the views and builds the adapters that initViewAction attaches
     * listeners to, and initChapterListFragment needs mDrawerLayout from initView.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(getTag(), "onCreateView for enhaced reader fragment ");
        initView();
        initViewAction();
        initChapterListFragment();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs each time the menu is prepared, so the action bar background, the book's first title
     * and the back-arrow icon are applied again whenever the host rebuilds its menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        initActionBar();
        setTitle(mEpubManager.getEPub().getFirstTitle());
        setIcon();
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled here; it opens or closes the chapter drawer and returns
        // true to consume the event.
        switch (item.getItemId()) {
            case android.R.id.home:
                return closeOrOpenChapterListDrawer();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles the left drawer: open closes it, closed opens it; always reports the event as
     * handled.
     */
    private boolean closeOrOpenChapterListDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        return true;
    }

    /**
     * Wraps the title in an HTML font tag to colour it and pads it with leading spaces before
     * handing it to the action bar.
     */
    public void setTitle(CharSequence title) {
        mEpubReader.getActionBar().setTitle(Html.fromHtml("<font color=\"#7c7c7c\">" + "      " + title + "</font>"));
    }

    public void setIcon() {
        mEpubReader.getActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
    }

    /**
     * Recomputes column counts for the figure and video grids only: a tablet always gets 3; a
     * phone gets 3 in landscape and 2 in portrait, so rotating a phone from portrait to landscape
     * goes from 2 to 3 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        gvImage.setNumColumns(getResources().getBoolean(R.bool.isTablet) ? 3 : newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
        gvVideo.setNumColumns(getResources().getBoolean(R.bool.isTablet) ? 3 : newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * initialize all views
     */
    private void initView() {
        // Every view except the drawer is looked up inside rl_main, so these ids must sit under
        // rl_main in the layout.
        mDrawerLayout = (NavpointDrawerLayout) mFragmentView.findViewById(R.id.drawer_layout);
        rl_main = (RelativeLayout) mFragmentView.findViewById(R.id.rl_main);
        txtSubTitle = (TextView) rl_main.findViewById(R.id.txt_sub_title);
        llNoMedia = (LinearLayout) rl_main.findViewById(R.id.ll_no_media);
        btnListChart = (Button) rl_main.findViewById(R.id.btn_list_chart);
        // Button labels are set in code and override whatever text the layout gives these three
        // buttons.
        btnListChart.setText("Slides");
        btnTable = (Button) rl_main.findViewById(R.id.btn_table);
        btnVideo = (Button) rl_main.findViewById(R.id.btn_video);
        btnImage = (Button) rl_main.findViewById(R.id.btn_image);
        btnImage.setText("Figures");
        btnAll = (Button) rl_main.findViewById(R.id.btn_all);
        btnQuiz = (Button) rl_main.findViewById(R.id.btn_quiz);
        btnAlgo = (Button) rl_main.findViewById(R.id.btn_algo);
        btnAlgo.setText("Algorithms");
        vListChart = rl_main.findViewById(R.id.v_list_chart);
        vQuiz = rl_main.findViewById(R.id.v_quiz);
        vTable = rl_main.findViewById(R.id.v_table);
        vVideo = rl_main.findViewById(R.id.v_video);
        vImage = rl_main.findViewById(R.id.v_image);
        vAlgo = rl_main.findViewById(R.id.v_algo);
        vAll = rl_main.findViewById(R.id.v_all);
        svContainer = (ScrollView) rl_main.findViewById(R.id.sv_container);
        llVideo = (LinearLayout) rl_main.findViewById(R.id.ll_video);
        llImage = (LinearLayout) rl_main.findViewById(R.id.ll_img);
        llSlide = (LinearLayout) rl_main.findViewById(R.id.ll_slide);
        llTable = (LinearLayout) rl_main.findViewById(R.id.ll_table);
        ll_quiz = (LinearLayout) rl_main.findViewById(R.id.ll_quiz);
        llAlgo = (LinearLayout) rl_main.findViewById(R.id.ll_algo);
        img_selected = (ImageView) rl_main.findViewById(R.id.img_selected);
        tv_img_count = (TextView) rl_main.findViewById(R.id.tv_img_count);
        tv_video_count = (TextView) rl_main.findViewById(R.id.tv_video_count);
        tv_table_count = (TextView) rl_main.findViewById(R.id.tv_table_count);
        tv_slide_count = (TextView) rl_main.findViewById(R.id.tv_slide_count);
        tv_quiz_count = (TextView) rl_main.findViewById(R.id.tv_quiz_count);
        tv_algoCount = (TextView) rl_main.findViewById(R.id.tv_algo_count);
        ll_tab_all = (LinearLayout) rl_main.findViewById(R.id.ll_tab_all);
        ll_tab_mage = (LinearLayout) rl_main.findViewById(R.id.ll_tab_image);
        ll_tab_video = (LinearLayout) rl_main.findViewById(R.id.ll_tab_video);
        ll_tab_table = (LinearLayout) rl_main.findViewById(R.id.ll_tab_table);
        ll_tab_slide = (LinearLayout) rl_main.findViewById(R.id.ll_tab_slide);
        ll_tab_quiz = (LinearLayout) rl_main.findViewById(R.id.ll_tab_quiz);
        ll_tab_algo = (LinearLayout) rl_main.findViewById(R.id.ll_tab_algorithm);
        ll_content = (LinearLayout) rl_main.findViewById(R.id.ll_content);
        horizontalScrol = (HorizontalScrollView) rl_main.findViewById(R.id.horizontalScroll);
        // The typeface is loaded once from assets and shared by the subtitle and all six count
        // labels.
        Typeface font = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
        txtSubTitle.setTypeface(font);
        tv_img_count.setTypeface(font);
        tv_video_count.setTypeface(font);
        tv_table_count.setTypeface(font);
        tv_slide_count.setTypeface(font);
        tv_quiz_count.setTypeface(font);
        tv_algoCount.setTypeface(font);
        // Each adapter wraps the list object held in its field, so refilling a list in place
        // changes what its grid shows once the grid is asked to redraw.
        imageAdapter = new ContentAdapter(mEpubReader, imageList);
        videoAdapter = new ContentAdapter(mEpubReader, videoList);
        slideAdapter = new ContentAdapter(mEpubReader, slideList);
        tableAdapter = new ContentAdapter(mEpubReader, tableList);
        quizAdapter = new ContentAdapter(mEpubReader, quizList);
        algoAdapter = new ContentAdapter(mEpubReader, algoList);
        // Each grid is put in expanded mode because all grids sit together inside one scroll
        // container.
        gvImage = (ExpandableGridView) rl_main.findViewById(R.id.gv_image);
        gvImage.setAdapter(imageAdapter);
        gvImage.setExpanded(true);
        gvVideo = (ExpandableGridView) rl_main.findViewById(R.id.gv_video);
        gvVideo.setAdapter(videoAdapter);
        gvVideo.setExpanded(true);
        gvTable = (ExpandableGridView) rl_main.findViewById(R.id.gv_table);
        gvTable.setAdapter(tableAdapter);
        gvTable.setExpanded(true);
        gvSlide = (ExpandableGridView) rl_main.findViewById(R.id.gv_slide);
        gvSlide.setAdapter(slideAdapter);
        gvSlide.setExpanded(true);
        gvQuiz = (ExpandableGridView) rl_main.findViewById(R.id.gv_quiz);
        gvQuiz.setAdapter(quizAdapter);
        gvQuiz.setExpanded(true);
        gvAlgo = (ExpandableGridView) rl_main.findViewById(R.id.gv_algo);
        gvAlgo.setAdapter(algoAdapter);
        gvAlgo.setExpanded(true);

        // Opens the figure shown in the large preview; when no figure exists largeImageMediaPoint
        // is null and the preview is hidden, and any exception from the reader is only printed.
        img_selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mEpubReader.setSelectedMediaPoint(getLargeImageMediaPoint());
                    mEpubReader.replaceContentViewerFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Both SDK branches set the same background drawable, so the result does not depend on the
     * platform version.
     */
    private void initActionBar() {
        actionBar = mEpubReader.getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        if (SDKBuildUtil.hasJellyBean()) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.encd_rdr_ab));
        } else {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.encd_rdr_ab));
        }
        actionBar.show();
    }

    private void initViewAction() {

        /**
         * Subtitle Clicked
         */
        txtSubTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onLoadWebViewForSpineNavigation();
            }
        });

        /**
         * All Button Clicked
         */
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("tab_check--> All clicked");
                setTabView(0);
            }
        });

        /**
         * Image Button Clicked
         */
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("tab_check--> image clicked");
                setTabView(1);
            }
        });

        /**
         * Video Button Clicked
         */
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("tab_check--> video clicked");
                setTabView(2);
            }
        });

        /**
         * Table Button Clicked
         */
        btnTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTabView(3);
            }
        });
        /**
         * Slide Button Clicked
         */
        btnListChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTabView(4);
            }
        });

        /**
         * Quiz Button Clicked
         */
        btnQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTabView(5);
            }
        });
        /**
         * Algo Button Clicked
         */
        btnAlgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setTabView(6);
            }
        });

        /**
         * Grid Image Click
         */
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (imageList != null && imageList.size() > 0) {
                    MediaPoint mediaPoint = imageList.get(position);
                    mEpubReader.setSelectedMediaPoint(mediaPoint);
                    mEpubReader.replaceContentViewerFragment();
                }
            }
        });

        /**
         * Grid Video Click
         */
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.i(TAG, "onItemClick------------- " + position);
                MediaPoint mediaPoint = videoList.get(position);
                // Only items typed "VID" react; only the first media path of the item is played.
                if (mediaPoint.getType() != null && mediaPoint.getType().equals("VID")) {
                    String mediaPath = mediaPoint.getMediaPathList().get(0).getMediaSrc();
                    if (mediaPath.contains("www.youtube.com")) {
                        System.out.println("showvdolink--> inside if - " + mediaPath);
                        Intent i = new Intent(getActivity().getBaseContext(), EpubreaderWebview.class);
                        i.putExtra("TablePath", mediaPath.trim());
                        startActivity(i);
                    } else {
                        Intent mediaDispIntent = new Intent(getActivity().getBaseContext(), FullScreenVideoAAo.class);
                        mediaDispIntent.putExtra("VIDEOPATHSTREAM", mediaPath);
                        startActivity(mediaDispIntent);
                    }
                }
            }
        });

        /**
         * Grid Slide Click
         */
        gvSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (slideList != null && slideList.size() > 0) {
                    MediaPoint mediaPoint = slideList.get(position);
                    mEpubReader.setSelectedMediaPoint(mediaPoint);
                    mEpubReader.replaceContentViewerFragment();
                }
            }
        });

        /**
         * Grid Table Click
         */
        gvTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (tableList != null && tableList.size() > 0) {
                    MediaPoint mediaPoint = tableList.get(position);
                    mEpubReader.setSelectedMediaPoint(mediaPoint);
                    mEpubReader.replaceContentViewerFragment();
                }

            }
        });


        /**
         * Grid Quiz Click: the quiz page of the media point opens over the dashboard
         */
        gvQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Quiz items go to replaceQuizFragment, not to the content viewer used by figures,
                // slides, tables and algorithms.
                if (quizList != null && quizList.size() > 0) {
                    mEpubReader.setSelectedMediaPoint(quizList.get(position));
                    mEpubReader.replaceQuizFragment();
                }
            }
        });

        /**
         * Grid Algo Click using the table list; replaced by the listener below
         */
        gvAlgo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (tableList != null && tableList.size() > 0) {
                    MediaPoint mediaPoint = tableList.get(position);
                    mEpubReader.setSelectedMediaPoint(mediaPoint);
                    mEpubReader.replaceContentViewerFragment();
                }

            }
        });

        /**
         * Grid Algo Click
         */
        gvAlgo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (algoList != null && algoList.size() > 0) {
                    MediaPoint mediaPoint = algoList.get(position);
                    mEpubReader.setSelectedMediaPoint(mediaPoint);
                    mEpubReader.replaceContentViewerFragment();
                }
            }
        });
    }

    /**
     * Refresh All Media Tab Content
     */
    public void refreshTabContent(boolean selectFirstItem) {
        rl_main.setVisibility(View.VISIBLE);
        // Snapshot of the reader's flag; it only decides whether the All tab is offered further
        // down.
        isFrmGroup = mEpubReader.isGroupClicked();
        llNoMedia.setVisibility(View.GONE);
        ll_content.setVisibility(View.VISIBLE);

        // mediaTypeCount is how many media types have at least one item. It decides whether the All
        // tab is offered.
        int mediaTypeCount = 0;

        // The figure section stays visible on a redraw even when imageList is empty, as long as a
        // large preview exists; example: a chapter with one figure has an empty imageList after
        // the first refresh but still shows that figure.
        if (imageList != null && (imageList.size() > 0 || (!selectFirstItem && getLargeImageMediaPoint() != null))) {
            mediaTypeCount = 1;
            img_selected.setVisibility(View.VISIBLE);
            String downloadPath = mEpubReader.manager.getDirectoryPath();
            // First refresh of a chapter: the label counts before removal, so three figures show
            // "Figures (3)", then figure 0 becomes the preview and the grid keeps two.
            if (selectFirstItem) {
                tv_img_count.setText("Figures" + " " + "" + "(" + imageList.size() + ")");
                String imageName = mEpubReader.manager.getShelfItem().getId() + "_" + imageList.get(0).getId();
                // Thumbnail key is the shelf item id joined to the media id with an underscore;
                // the file path is the book's download directory plus the media's image source.
                ThumbnailManager.getBitmapImageforEnhancedReaders(img_selected, imageName, downloadPath + "/" + imageList.get(0).actualImageSrc());
                setLargeImageMediaPoint(imageList.get(0));
                // Removing from imageList changes the same list the figure grid uses, so a second
                // refresh(true) without regrouping would promote the next figure.
                imageList.remove(0);

            } else {
                // Redraw: one is added back for the preview, so two remaining grid items still
                // show "Figures (3)".
                tv_img_count.setText("Figures" + " " + "" + "(" + (imageList.size() + 1) + ")");
                String imageName = mEpubReader.manager.getShelfItem().getId() + "_" + getLargeImageMediaPoint().getId();
                ThumbnailManager.getBitmapImageforEnhancedReaders(img_selected, imageName, downloadPath + "/" + getLargeImageMediaPoint().actualImageSrc());
            }
            // Adapters are rebuilt on every refresh, so a list swapped in through a setter is
            // picked up here.
            imageAdapter = new ContentAdapter(mEpubReader, imageList);
            gvImage.setAdapter(imageAdapter);
            llImage.setVisibility(View.VISIBLE);
            ll_tab_mage.setVisibility(View.VISIBLE);
        } else {
            setLargeImageMediaPoint(null);
            img_selected.setVisibility(View.GONE);
            llImage.setVisibility(View.GONE);
            ll_tab_mage.setVisibility(View.GONE);
        }

        if (videoList != null && videoList.size() > 0) {
            mediaTypeCount = mediaTypeCount + 1;
            tv_video_count.setText("Video" + " " + "" + "(" + videoList.size() + ")");
            videoAdapter = new ContentAdapter(mEpubReader, videoList);
            gvVideo.setAdapter(videoAdapter);
            llVideo.setVisibility(View.VISIBLE);
            ll_tab_video.setVisibility(View.VISIBLE);
        } else {
            llVideo.setVisibility(View.GONE);
            ll_tab_video.setVisibility(View.GONE);
        }

        if (slideList != null && slideList.size() > 0) {
            mediaTypeCount = mediaTypeCount + 1;
            tv_slide_count.setText("Slides" + " " + "" + "(" + slideList.size() + ")");
            slideAdapter = new ContentAdapter(mEpubReader, slideList);
            gvSlide.setAdapter(slideAdapter);
            llSlide.setVisibility(View.VISIBLE);
            ll_tab_slide.setVisibility(View.VISIBLE);
        } else {
            llSlide.setVisibility(View.GONE);
            ll_tab_slide.setVisibility(View.GONE);
        }

        if (tableList != null && tableList.size() > 0) {
            mediaTypeCount = mediaTypeCount + 1;
            tv_table_count.setText("Tables" + " " + "" + "(" + tableList.size() + ")");
            tableAdapter = new ContentAdapter(mEpubReader, tableList);
            gvTable.setAdapter(tableAdapter);
            llTable.setVisibility(View.VISIBLE);
            ll_tab_table.setVisibility(View.VISIBLE);
        } else {
            llTable.setVisibility(View.GONE);
            ll_tab_table.setVisibility(View.GONE);
        }

        if (quizList != null && quizList.size() > 0) {
            tv_quiz_count.setText("Quiz" + " " + "" + "(" + quizList.size() + ")");
            quizAdapter = new ContentAdapter(mEpubReader, quizList);
            gvQuiz.setAdapter(quizAdapter);
            mediaTypeCount = mediaTypeCount + 1;
            ll_quiz.setVisibility(View.VISIBLE);
            ll_tab_quiz.setVisibility(View.VISIBLE);
        } else {
            ll_quiz.setVisibility(View.GONE);
            ll_tab_quiz.setVisibility(View.GONE);
        }

        if (algoList != null && algoList.size() > 0) {
            tv_algoCount.setText("Algorithms" + " " + "" + "(" + algoList.size() + ")");
            algoAdapter = new ContentAdapter(mEpubReader, algoList);
            gvAlgo.setAdapter(algoAdapter);
            mediaTypeCount = mediaTypeCount + 1;
            llAlgo.setVisibility(View.VISIBLE);
            ll_tab_algo.setVisibility(View.VISIBLE);
        } else {
            llAlgo.setVisibility(View.GONE);
            ll_tab_algo.setVisibility(View.GONE);
        }
        // The All tab appears only when at least two media types have items and the reader reports
        // a group click; it then also becomes the underlined tab.
        if (mediaTypeCount > 1) {
            if (isFrmGroup) {
                vAll.setVisibility(View.VISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);
                ll_tab_all.setVisibility(View.VISIBLE);
            } else {
                ll_tab_all.setVisibility(View.GONE);
            }
        } else {
            ll_tab_all.setVisibility(View.GONE);
        }
    }

    /**
     * initialize chapter list fragment
     */

    private void initChapterListFragment() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle =
                new ActionBarDrawerToggle(mEpubReader, mDrawerLayout, R.drawable.back_arrow, R.string.drawer_open, R.string.drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // The index fragment is obtained through its own createInstance with argument 1.
        mEnhancedBookContentList = EnhancedBookIndexList.createInstance(1);
        mTransaction.replace(R.id.left_drawer, mEnhancedBookContentList);
        // commit is asynchronous, so the index fragment is not yet attached when this method
        // returns.
        mTransaction.commit();
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadWebViewSetting() {}

    @Override
    public void onLoadWebviewForTOCItem(TOCItem mTocItem) {}

    /**
     * Resolves the reader's selected nav point to the spine item holding its content source; when
     * none matches, nothing changes and the media view stays.
     */
    @Override
    public void onLoadWebViewForSpineNavigation() {
        AdvNavPoint mAdvanceNavPoint = mEpubReader.selectedNavPoint;
        Itemref mSpineItem = mEpubManager.getSpineforAnchorLink(mAdvanceNavPoint.getNavContent().getSrc());

        if (mSpineItem != null) {
            // The spine item's id is stored as the anchor link before the web view fragment
            // replaces this one.
            mEpubReader.setEnhancedAnchorLink(mSpineItem.getId());
            mEpubReader.mSpineItem = mSpineItem;
            mEpubReader.replaceWebviewFragment();
        }
    }

    @Override
    public void onLoadWebviewWithAnchorLink(String anchorLink) {
        Log.e("@@@@@@@@@@@@@", "onLoadWebviewWithAnchorLink:" + anchorLink);

        // Unlike the spine navigation above, the spine item is stored even when the lookup returns
        // null, and the web view fragment is swapped in regardless.
        Itemref itemRef = mEpubManager.getSpineforAnchorLink(anchorLink);
        mEpubReader.mSpineItem = itemRef;
        mEpubReader.replaceWebviewFragment();

    }

    @Override
    public void onLoadWebviewWithNBHNavigation(String targetAnchor) {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d(getTag(), "onPause for enhaced reader fragment ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(getTag(), "onDestroy for enhaced reader fragment ");
        super.onDestroy();
        // Clears the shared instance only if it is this one, so a newer instance stored by
        // createInstance is not dropped by an older one being destroyed.
        if (mEnhancedReaderFragment == this) {
            mEnhancedReaderFragment = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Remembers the chosen nav point and shows its label text as the subtitle; the point must have
     * a label with text or this throws.
     */
    public void setSelectedChapterTitle(AdvNavPoint mPosition) {
        selectedNavpoint = mPosition;
        txtSubTitle.setText(mPosition.getNavLabel().getText().getTilte());
    }

    /**
     * Set Selected Tab
     */
    private void setTabView(int position) {
        llNoMedia.setVisibility(View.GONE);
        switch (position) {
            case 0:
                System.out.println("tab_check--> inside all");
                vAll.setVisibility(View.VISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);
                llImage.setVisibility(View.VISIBLE);
                llVideo.setVisibility(View.VISIBLE);
                llTable.setVisibility(View.VISIBLE);
                llSlide.setVisibility(View.VISIBLE);
                ll_quiz.setVisibility(View.VISIBLE);
                // Algorithms are hidden here, but the refreshTabContent call below sets every
                // section's visibility again from its list, so the algorithm section reappears
                // when algoList has items.
                llAlgo.setVisibility(View.GONE);
                // The redraw passes false so the figure already moved to the preview is kept and
                // not replaced by the next one.
                refreshTabContent(false);
                break;

            // Single-type tabs only change visibility; lists, adapters and counts stay as the last
            // refresh left them.
            case 1:
                System.out.println("tab_check--> inside image");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.VISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);

                llImage.setVisibility(View.VISIBLE);
                llVideo.setVisibility(View.GONE);
                llTable.setVisibility(View.GONE);
                llSlide.setVisibility(View.GONE);
                llAlgo.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.GONE);
                break;

            case 2:
                System.out.println("tab_check--> inside video");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.VISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);

                llImage.setVisibility(View.GONE);
                llVideo.setVisibility(View.VISIBLE);
                llTable.setVisibility(View.GONE);
                llSlide.setVisibility(View.GONE);
                llAlgo.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.GONE);
                break;

            case 3:
                System.out.println("tab_check--> inside table");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.VISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);

                llImage.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                llTable.setVisibility(View.VISIBLE);
                llSlide.setVisibility(View.GONE);
                llAlgo.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.GONE);
                break;
            case 4:
                System.out.println("tab_check--> inside chart");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.VISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);

                llImage.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                llTable.setVisibility(View.GONE);
                llSlide.setVisibility(View.VISIBLE);
                llAlgo.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.GONE);
                break;
            case 5:
                System.out.println("tab_check--> inside quiz");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.INVISIBLE);

                vQuiz.setVisibility(View.VISIBLE);
                llImage.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                llTable.setVisibility(View.GONE);
                llSlide.setVisibility(View.GONE);
                llAlgo.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.VISIBLE);
                break;

            case 6:
                System.out.println("tab_check--> inside quiz");
                vAll.setVisibility(View.INVISIBLE);
                vImage.setVisibility(View.INVISIBLE);
                vVideo.setVisibility(View.INVISIBLE);
                vTable.setVisibility(View.INVISIBLE);
                vListChart.setVisibility(View.INVISIBLE);
                vQuiz.setVisibility(View.INVISIBLE);
                vAlgo.setVisibility(View.VISIBLE);

                llImage.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                llTable.setVisibility(View.GONE);
                llSlide.setVisibility(View.GONE);
                ll_quiz.setVisibility(View.GONE);
                llAlgo.setVisibility(View.VISIBLE);
                break;


            // Any index outside 0 to 6 only hides the no-media view.
            default:
                break;
        }
    }


    /**
     * Only stored and returned here; nothing in this class reads mediaList.
     */
    public ArrayList<MediaPoint> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaPoint> mediaList) {
        this.mediaList = mediaList;
    }


    public void setSelectedGroupPosition(int selectedGroupPosition) {
        this.selectedGroupPosition = selectedGroupPosition;
    }

    public int getSelectedGroupPosition() {
        return selectedGroupPosition;
    }

    public void setSelectedChildPosition(int selectedChildPosition) {
        this.selectedChildPosition = selectedChildPosition;
    }

    public int getSelectedChildPosition() {
        return selectedChildPosition;
    }

    public void setGroup(boolean isGroup) {
        this.isGroupClicked = isGroup;
    }

    public boolean isGroup() {
        return isGroupClicked;
    }

    public ArrayList<MediaPoint> getImageList() {
        return imageList;
    }

    /**
     * Replaces the list object; the figure grid switches to it at the next refreshTabContent,
     * which rebuilds the adapter.
     */
    public void setImageList(ArrayList<MediaPoint> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<MediaPoint> getSlideList() {
        return slideList;
    }

    public void setSlideList(ArrayList<MediaPoint> slideList) {
        this.slideList = slideList;
    }

    public ArrayList<MediaPoint> getQuizList() {
        return quizList;
    }

    public void setQuizList(ArrayList<MediaPoint> quizList) {
        this.quizList = quizList;
    }

    public ArrayList<MediaPoint> getTableList() {
        return tableList;
    }

    public void setTableList(ArrayList<MediaPoint> tableList) {
        this.tableList = tableList;
    }

    public ArrayList<MediaPoint> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<MediaPoint> videoList) {
        this.videoList = videoList;
    }

    public ArrayList<AdvNavPoint> getAllNavPointList() {
        return allNavPointList;
    }

    public void setAllNavPointList(ArrayList<AdvNavPoint> allNavPointList) {
        this.allNavPointList = allNavPointList;
    }

    public ArrayList<MediaPoint> getBookMediaPointList() {
        return bookMediaPointList;
    }

    public void setBookMediaPointList(ArrayList<MediaPoint> bookMediaPointList) {
        this.bookMediaPointList = bookMediaPointList;
    }

    public String getSelectedMediaId() {
        return selectedMediaId;
    }

    public void setSelectedMediaId(String selectedMediaId) {
        this.selectedMediaId = selectedMediaId;
    }

    /**
     * Null when the current chapter has no figures; refreshTabContent sets it to null in that
     * case.
     */
    public MediaPoint getLargeImageMediaPoint() {
        return largeImageMediaPoint;
    }

    public void setLargeImageMediaPoint(MediaPoint largeImageMediaPoint) {
        this.largeImageMediaPoint = largeImageMediaPoint;
    }


    /**
     * Refresh Media By Selected Nav Point
     */
    public void refreshMediaList(AdvNavPoint navPoint, String title) {
        MediaMap mediaMap = navPoint.getMediaMap();
        txtSubTitle.setText(title);
        refractorMediaList(mediaMap.mMediaPointList);
    }

    /**
     * Group Content According to Media Type
     */
    private void refractorMediaList(ArrayList<MediaPoint> mediaPoints) {

        // Lists are cleared in place, not replaced, so the adapters built in initView still refer
        // to them.
        if (imageList != null && imageList.size() > 0) {
            imageList.clear();
        }

        if (videoList != null && videoList.size() > 0) {
            videoList.clear();
        }

        if (slideList != null && slideList.size() > 0) {
            slideList.clear();
        }

        if (tableList != null && tableList.size() > 0) {
            tableList.clear();
        }

        if (quizList != null && quizList.size() > 0) {
            quizList.clear();
        }

        if (algoList != null && algoList.size() > 0) {
            algoList.clear();
        }

        if (mediaPoints != null && mediaPoints.size() > 0) {
            for (int i = 0; i < mediaPoints.size(); i++) {
                MediaPoint mediaPoint = mediaPoints.get(i);
                String type = mediaPoint.getType();
                Log.d("MediaTtype", "Type - " + type);
                // Type codes map as IMG to figures, VID to video, TAB to tables, SLID to slides,
                // GEN to quizzes and ALGO to algorithms; example: IMG, VID, IMG, XYZ gives two
                // figures, one video, and XYZ is dropped.
                if (type.equals("IMG")) {
                    imageList.add(mediaPoint);
                } else if (type.equals("VID")) {
                    videoList.add(mediaPoint);
                } else if (type.equals("TAB")) {
                    tableList.add(mediaPoint);
                } else if (type.equals("SLID")) {
                    slideList.add(mediaPoint);
                } else if (type.equals("GEN")) {
                    quizList.add(mediaPoint);
                } else if (type.equals("ALGO")) {
                    algoList.add(mediaPoint);
                }
            }
        }
        // true makes refreshTabContent take the first figure of this new grouping as the large
        // preview.
        refreshTabContent(true);
    }


    /**
     * Reads every media point and, only when none is set yet, every nav point from the book's
     * database helper off the main thread; results are stored only when non-empty, so an empty
     * query leaves earlier values in place.
     */
    private class GetBookContentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<MediaPoint> mediaPoints = sqlLiteHelper.getAllMediaPoint();
            if (mediaPoints != null && mediaPoints.size() > 0) {
                setBookMediaPointList(mediaPoints);
            }
            // An existing non-empty nav point list is kept, so the nav point query runs at most
            // until a list has been stored.
            ArrayList<AdvNavPoint> navPoints = getAllNavPointList();
            if (navPoints == null || navPoints.size() <= 0) {
                navPoints = sqlLiteHelper.getAllNavPoint();
                if (navPoints != null && navPoints.size() > 0) {
                    setAllNavPointList(navPoints);
                }
            }
            return null;
        }
    }
}

/*
 * Shows a book's two-level table of contents as an expandable list, with a search box that filters
 * it, and drives the host EPUBReader from both. The tree comes from the reader's AdvNavMap:
 * parentList gives the group order and childChapterList maps each parent to its children. Each tap
 * saves the group and child position in the "EpubBookSettings" preferences, sets reader flags,
 * then calls refreshMediaContent with the chosen nav point. Typing starts a SearchTask whose
 * results replace searchParentList, searchChildList and listAdapter together. Clearing the text
 * brings back the chapter list at its saved position.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EnhancedBookIndexList extends Fragment implements WebViewLoadListener {

	private PinnedHeaderExpListView mChapterListView;
	private EnhanceBookIndexListAdapter adapter;
	private View mView;
	private EPUBReader mEpubReader;
	private EPUBManager mEpubManager;
	
	/**
	 * Cached instance handed out by createInstance; onDestroy clears it only while it still points
	 * at the fragment being destroyed.
	 */
	private static EnhancedBookIndexList f;

	private AdvNavMap bookAdvNavMap;
	
	private EnhanceBookSearchListAdapter listAdapter;

	/**
	 * Parent-to-children map shared with the chapter adapter and read by SearchTask; lookups go
	 * through HashMap, so AdvNavPoint's equals and hashCode decide which parent matches.
	 */
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childChapterList;
	ArrayList<AdvNavPoint> parentList;
	/**
	 * Current search results: a parent is a key only if at least one of its children matched, and
	 * insertion order follows searchParentList, so one group position indexes both the same way.
	 */
	private LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> searchChildList;
	private ArrayList<AdvNavPoint> searchParentList;

	private EditText et_search;
	private PinnedHeaderExpListView lvSearchResult;
	private TextView tv_no_content;
	private SearchTask mSearchTask;

	/**
	 * Preference keys for the last tapped positions; the SEARCH_ pair is removed when the search
	 * text is cleared.
	 */
	public static final String GROUP_POSITION = "grp_position";
	public static final String CHILD_POSITION = "child_position";
	public static final String SEARCH_GROUP_POSITION = "search_grp_position";
	public static final String SEARCH_CHILD_POSITION = "search_child_position";
	public static final String LAST_OPENED_BOOK_ID = "opened_book_id";

	private SharedPreferences preferences;
	private SharedPreferences.Editor prefEditor;

	private String currentBookId;

	public static boolean[][] positionSelector;

	/**
	 * Returns the cached fragment until it is destroyed. Position goes into the "index" argument
	 * only when a new one is created; later calls ignore it.
	 */
	public static EnhancedBookIndexList createInstance(int position) {
		if (f == null) {
			f = new EnhancedBookIndexList();
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			f.setArguments(bundle);
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	ServiceClient serviceClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needs the host activity to be an EPUBReader and a current book in EPUBManager;
		// parentList is a new list, while childChapterList is the map object itself.
		mEpubManager = EPUBManager.getInstance();
		mEpubReader = (EPUBReader) getActivity();
		currentBookId = mEpubManager.getCurrentBookItem().getId();

		bookAdvNavMap = mEpubReader.getBookContent();
		parentList = new ArrayList<AdvNavPoint>(
				bookAdvNavMap.getParentList());
		childChapterList = bookAdvNavMap.getChildMap();
		// An unstarted task, so afterTextChanged can query its status before the first search.
		mSearchTask = new SearchTask();
		searchParentList = new ArrayList<AdvNavPoint>();
		searchChildList = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();

		mView = inflater.inflate(R.layout.enhancedbook_list, null);

		preferences = getActivity().getSharedPreferences("EpubBookSettings",
				Context.MODE_PRIVATE);
		prefEditor = preferences.edit();

		// Views must be bound before listeners are attached, and the adapter must be set before
		// loadLastPosition selects a group.
		initView(mView);
		initViewAction();

		adapter = new EnhanceBookIndexListAdapter(mEpubReader, childChapterList,this);
		mChapterListView.setAdapter(adapter);
		
		loadLastPosition();


		for(int i=0;i<parentList.size();i++){
		
			Log.d("CoverArt", "Art - "+parentList.get(i).getPathCoverArt());
		}
		
		return mView;
	}

	/**
	 * Saved positions count only for the book whose id is stored under LAST_OPENED_BOOK_ID; an
	 * empty or different id resets both to 0 before they are read. Example: stored id "b1" and
	 * current id "b2" give group 0, so the first parent is selected and its media loaded. grpPos
	 * must be below parentList.size(), or get throws.
	 */
	private void loadLastPosition() {

		String bookId = preferences.getString(LAST_OPENED_BOOK_ID, "");

		boolean isBookIdEq = bookId != null && bookId.length() > 0
				&& bookId.equals(currentBookId);

		if (!isBookIdEq) {

			prefEditor.putInt(GROUP_POSITION, 0);
			prefEditor.putInt(CHILD_POSITION, 0);
			prefEditor.commit();
		}

		int grpPos = preferences.getInt(GROUP_POSITION, 0);
		int childPos = preferences.getInt(CHILD_POSITION, 0);
		
		mChapterListView.setSelectedGroup(grpPos);
		mEpubReader.setGroupClicked(true);
		mEpubReader.refreshMediaContent(parentList.get(grpPos), parentList.get(grpPos).getNavLabel().getText().getTilte());

	}

	private void initView(View mView) {

		mChapterListView = (PinnedHeaderExpListView) mView
				.findViewById(R.id.enhancedbook_list);
		lvSearchResult = (PinnedHeaderExpListView) mView
				.findViewById(R.id.lv_search_result);
		tv_no_content = (TextView) mView.findViewById(R.id.tv_no_content);
		// Loads the Lato font from the reader's assets for the no-results message.
		Typeface face = Typeface.createFromAsset(mEpubReader.getAssets(),"fonts/lato_regular.ttf");
		tv_no_content.setTypeface(face);
		et_search = (EditText) mView.findViewById(R.id.et_search);
	}

	private void initViewAction() {

		// Saves the group with child 0, flags a group selection and loads that parent's media;
		// returning false leaves expand and collapse to the list.
		mChapterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int groupPosition, long arg3) {

				// store last opened position int shared preferences
				prefEditor.putInt(GROUP_POSITION, groupPosition);
				prefEditor.putInt(CHILD_POSITION, 0);
				prefEditor.commit();

				mEpubReader.setGroupClicked(true);
				mEpubReader.setSwitchedFromEnhanced(true);
				
				mEpubReader.refreshMediaContent(parentList.get(groupPosition), parentList.get(groupPosition).getNavLabel().getText().getTilte());

				return false;
			}
		});

		mChapterListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				long position = parent.getFlatListPosition(ExpandableListView
						.getPackedPositionForChild(groupPosition,childPosition));

				// store last opened position in shared preferences
				prefEditor.putInt(GROUP_POSITION, groupPosition);
				prefEditor.putInt(CHILD_POSITION, childPosition);
				prefEditor.commit();

				mEpubReader.setGroupClicked(false);
				mEpubReader.setSwitchedFromEnhanced(true);

				// The child is found by parent key, then by index, so it follows the same map the
				// adapter was built from; notifyDataSetChanged then redraws the rows.
				AdvNavPoint tocItem = childChapterList.get(
						parentList.get(groupPosition)).get(childPosition);
				String title = tocItem.getNavLabel().getText().getTilte();

				mEpubReader.refreshMediaContent(tocItem, title);
				adapter.notifyDataSetChanged();
				return false;
			}
		});

		// Same flow as the chapter list, but with the SEARCH_ keys and setSearchGroupClicked; the
		// size check stops a tap from indexing searchParentList before any result exists.
		lvSearchResult.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int groupPosition, long arg3) {

				// store last clicked position
				prefEditor.putInt(SEARCH_GROUP_POSITION, groupPosition);
				prefEditor.putInt(SEARCH_CHILD_POSITION, 0);
				prefEditor.commit();

				mEpubReader.setSearchGroupClicked(true);
				mEpubReader.setSwitchedFromEnhanced(true);


				if (searchChildList != null && searchChildList.size() > 0) {
					mEpubReader.refreshMediaContent(searchParentList.get(groupPosition), searchParentList.get(groupPosition).getNavLabel().getText().getTilte());
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				dismissKeyboard();
				return false;
			}
		});

		lvSearchResult.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				long position = parent.getFlatListPosition(ExpandableListView
						.getPackedPositionForChild(groupPosition,childPosition));

				// store clicked search group and child position
				prefEditor.putInt(SEARCH_GROUP_POSITION, groupPosition);
				prefEditor.putInt(SEARCH_CHILD_POSITION, childPosition);
				prefEditor.commit();

				mEpubReader.setSearchGroupClicked(false);
				mEpubReader.setSwitchedFromEnhanced(true);

				// Both collections come from the same SearchTask, so searchParentList at this
				// group position is a key of searchChildList.
				AdvNavPoint tocItem = searchChildList.get(
						searchParentList.get(groupPosition)).get(childPosition);
				String title = tocItem.getNavLabel().getText().getTilte();

				mEpubReader.refreshMediaContent(tocItem, title);
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				dismissKeyboard();
		
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Empty text hides the results, shows the chapter list, forgets the search positions
			// and reselects the saved chapter, which also refreshes the reader's media.
			@Override
			public void afterTextChanged(Editable s) {
				
				String query = s.toString();
				Log.d("Debug",query);

				if (query == null || query.length() == 0) {

					lvSearchResult.setVisibility(View.GONE);
					mChapterListView.setVisibility(View.VISIBLE);
					prefEditor.remove(SEARCH_GROUP_POSITION);
					prefEditor.remove(SEARCH_CHILD_POSITION);
					prefEditor.commit();
					loadLastPosition();
					return;
				}
				lvSearchResult.setVisibility(View.VISIBLE);
				mChapterListView.setVisibility(View.GONE);
				// A pending or running task is cancelled, so its onPostExecute does not run and
				// older results cannot overwrite newer ones; a new task is needed because an
				// AsyncTask executes only once.
				if (mSearchTask.getStatus() == AsyncTask.Status.RUNNING || mSearchTask
						.getStatus() == AsyncTask.Status.PENDING) {

					mSearchTask.cancel(true);
				}

				mSearchTask = new SearchTask();
				mSearchTask.execute(query);

			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (f == this) {
			f = null;
		}
	}

	/**
	 * Each task fills its own result collections off the UI thread and publishes them in
	 * onPostExecute, so a cancelled task leaves the fragment's fields untouched.
	 */
	private class SearchTask extends AsyncTask<String, Void, Void> {

		private final ArrayList<AdvNavPoint> resultParentList = new ArrayList<AdvNavPoint>();
		private final LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>> resultChildList = new LinkedHashMap<AdvNavPoint, ArrayList<AdvNavPoint>>();
		private EnhanceBookSearchListAdapter resultAdapter;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			try {
            resultParentList.clear();
            resultChildList.clear();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {


			// The query is never empty here, because afterTextChanged returns before starting a
			// task for empty text.
			String query = params[0];

			if (childChapterList != null && childChapterList.size() > 0) {


				for (int p = 0; p < parentList.size(); p++) {

					// keep children whose own title or parent title matches the keyword

					boolean isExisted = false;
					AdvNavPoint parentItem = parentList
							.get(p);
					String pNodeChapterName = parentList.get(p).getNavLabel().getText()
							.getTilte();

					ArrayList<AdvNavPoint> lstChildTocItems = childChapterList
							.get(parentItem);


					if (lstChildTocItems != null
							&& lstChildTocItems.size() > 0) {
						ArrayList<AdvNavPoint> list = new ArrayList<AdvNavPoint>();

						for (int count = 0; count < lstChildTocItems.size(); count++) {
							String chapterName = lstChildTocItems.get(count).getNavLabel().getText()
									.getTilte();
							// Case-insensitive substring test. With query "cell", every child
							// under "Cell Biology" is kept; under "Plants" with children "Plant
							// cells" and "Roots", only "Plant cells" is kept. A parent with no
							// children never appears, even if its title matches.
							boolean isChildFound = chapterName
									.toLowerCase()
									.contains(query.toLowerCase());
							boolean isParentfound = pNodeChapterName
									.toLowerCase()
									.contains(query.toLowerCase());
			
							if ((isChildFound || isParentfound)
									&& (isChildFound || isParentfound)) {
								isExisted = true;
								list.add(lstChildTocItems.get(count));
							}

						}
						if (isExisted) {

							resultChildList.put(parentItem, list);
							resultParentList.add(parentItem);
						}
					}
				}
			}

			// Built even when nothing matched, so onPostExecute always has an adapter to set.
			resultAdapter = new EnhanceBookSearchListAdapter(
					(EPUBReader) getActivity(), resultChildList,EnhancedBookIndexList.this);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Runs on the UI thread; the three fields change together, so the click handlers see
			// matching lists.
			searchParentList = resultParentList;
			searchChildList = resultChildList;
			listAdapter = resultAdapter;
			
			if (listAdapter != null) {

				// The no-content text shows when no parent matched; the adapter is set in both
				// cases.
				if (!(searchChildList != null && searchChildList.size() > 0)
						|| searchChildList == null) {

					tv_no_content.setVisibility(View.VISIBLE);
					lvSearchResult.setVisibility(View.GONE);

				} else {

					tv_no_content.setVisibility(View.GONE);
					lvSearchResult.setVisibility(View.VISIBLE);
				}
				lvSearchResult.setAdapter(listAdapter);
			}

		}
	}

	/**
	 * Hides the soft keyboard tied to the search field's window.
	 */
	public void dismissKeyboard() {

		InputMethodManager imm = (InputMethodManager) mEpubReader
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * The WebViewLoadListener callbacks take no action in this fragment.
	 */
	@Override
	public void onLoadWebViewSetting() {

	}

	@Override
	public void onLoadWebViewForSpineNavigation() {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {

	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {}

	@Override
	public void onLoadWebviewWithNBHNavigation(String nbhLink) {}

}

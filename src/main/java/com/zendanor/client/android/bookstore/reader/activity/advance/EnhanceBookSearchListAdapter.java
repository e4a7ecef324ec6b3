/*
 * Feeds an expandable chapter list from a map of parent nav points to their child nav points, with
 * group order taken once from the map's key set in the constructor. getGroupView and getChildView
 * build the rows, colour them by position parity and nesting level, and highlight the row whose
 * positions are saved under "search_grp_position" and "search_child_position". The reader's
 * isSearchGroupClicked flag decides whether a group row or a child row is highlighted. Tapping a
 * row's read button stores that nav point in selectedNavPoint and calls
 * onLoadWebViewForSpineNavigation, which passes the anchor and spine item to the reader and asks
 * it to replace its web view fragment. The highlighted row is shared state across both view
 * methods through tvLastSelectedView and btnLastOpenedRead.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Also acts as the reader's web view load listener and as the list's scroll listener, so scrolling
 * can reposition the pinned header.
 */
public class EnhanceBookSearchListAdapter extends BaseExpandableListAdapter implements WebViewLoadListener, AbsListView.OnScrollListener, PinnedHeaderExpListView.PinnedHeaderAdapter {

    private EPUBReader mEpubReader;
    /**
     * Set only by the read button handlers; both onLoadWebView methods read it without a null
     * check, so it must be set before either runs.
     */
    private AdvNavPoint selectedNavPoint;
    /**
     * Snapshot of the map's keys taken in the constructor; because the source is a HashMap, group
     * order follows hash iteration order rather than insertion order.
     */
    private ArrayList<AdvNavPoint> parentChapterList;
    private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> subChapterList;
    private EPUBManager mEpubManager;
    private SQLLiteHelper sqlLiteHelper;
    private SharedPreferences preferences;
    StringBuilder ret;
    /**
     * Button of the most recently highlighted row; hidden again when another row takes the
     * highlight.
     */
    private Button btnLastOpenedRead;
    private LinearLayout rlGroupParent;
    /**
     * Reassigned on every getGroupView call, so setNavPointThumbAsText always writes to the group
     * row bound most recently.
     */
    TextView tvLesson;
    ImageView imgLesson;
    /**
     * Container of the most recently highlighted row, group or child; reset to transparent before
     * a new row is highlighted.
     */
    private LinearLayout tvLastSelectedView;

    public EnhanceBookSearchListAdapter(EPUBReader activity, HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> map, EnhancedBookIndexList expListView) {
	mEpubReader = activity;
	mEpubManager = EPUBManager.getInstance();
	// This preferences file supplies the saved search positions that drive row highlighting.
	preferences = activity.getSharedPreferences("EpubBookSettings", activity.MODE_PRIVATE);

	// Requires EPUBManager to have a current book item, since its id is read here.
	this.sqlLiteHelper = new SQLLiteHelper(activity, mEpubManager.getCurrentBookItem().getId());

	subChapterList = map;
	printMap(subChapterList);
	// Later changes to the map's key set do not add or remove groups, because this list is a copy
	// made once.
	parentChapterList = new ArrayList<AdvNavPoint>(subChapterList.keySet());

    }

    public Object getChild(int groupPosition, int childPosition) {
	// Only called for indexes below getChildrenCount, which is 0 when a group has no list, so the
	// missing-list case does not reach this lookup.
	return subChapterList.get(parentChapterList.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
	return childPosition;
    }

    @SuppressWarnings({ "deprecation" })
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView,
	    ViewGroup parent) {
	AdvNavPoint navPoint = null;
	if ((subChapterList.get(parentChapterList.get(groupPosition))) != null) {
	    navPoint = (subChapterList.get(parentChapterList.get(groupPosition))).get(childPosition);
	}

	LayoutInflater inflater = (LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	convertView = inflater.inflate(R.layout.enhancedbook_childitem, null);
	LinearLayout rlChild = (LinearLayout) convertView.findViewById(R.id.rl_child);
	final TextView label = (TextView) convertView.findViewById(R.id.child_navpoint_title);
	Typeface fontLatoRegular = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
	label.setTypeface(fontLatoRegular);
	final Button readButton = (Button) convertView.findViewById(R.id.img_read);

	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	buttonParams.gravity = Gravity.CENTER;
	buttonParams.weight = 1.0f;

	// Level stays 0 when no nav point was found; it sets the text colour and the indent, for
	// example level 2 gives a left margin of 25 + 2 × 10 = 45.
	int level = 0;
	if (navPoint != null) {
	    level = navPoint.getLevel();
	}
	Typeface tf = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");

	// Level 1 titles are black, levels 2 and 3 grey; any other level keeps the layout's colour.
	if (level == 1) {
	    label.setTextColor(Color.parseColor("#000000"));
	} else if (level == 2) {
	    label.setTextColor(Color.parseColor("#6E6E6E"));
	} else if (level == 3) {
	    tf = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
	    label.setTextColor(Color.parseColor("#6E6E6E"));
	}
	if (tf != null) {
	    label.setTypeface(tf);
	}

	// indent the title by its nesting level
	buttonParams.setMargins(25 + (level * 10), 6, 0, 2);
	label.setLayoutParams(buttonParams);
	label.setLines(2);

	// Uppercases the first character of each space-separated word, so "the first lesson" becomes
	// "The First Lesson". A double space yields an empty word whose charAt(0) throws; the catch
	// then shows only what was built so far, e.g. "a  b" shows "A".
	String grpTitle = null;
	if (navPoint != null) {
	    grpTitle = navPoint.getNavLabel().getText().getTilte().toString().trim();
	}
	if (grpTitle != null) {
	    String[] splitTitle = grpTitle.trim().split(" ");
	    StringBuilder sb = new StringBuilder();
	    try {
		for (int i = 0; i < splitTitle.length; i++) {
		    sb.append(Character.toUpperCase(splitTitle[i].trim().charAt(0)));
		    sb.append(splitTitle[i].trim().substring(1));
		    if (i < splitTitle.length - 1) {
			sb.append(' ');
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // fromHtml parses the title as markup, so entities and tags in it are rendered rather than
	    // shown literally.
	    label.setText(Html.fromHtml(sb.toString().trim()));
	}
	// Stripes rows so the shaded colour appears when group and child parity match, i.e. when their
	// sum is even: group 1, child 1 is shaded, group 1, child 0 is not.
	if (groupPosition % 2 == 0) {
	    if (childPosition % 2 == 0) {
		rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
	    } else {
		rlChild.setBackgroundColor(Color.TRANSPARENT);
	    }
	} else {
	    if (childPosition % 2 == 0) {
		rlChild.setBackgroundColor(Color.TRANSPARENT);
	    } else {
		rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
	    }
	}

	// In child-search mode the row at the saved positions turns blue and shows its read button;
	// with nothing saved both default to 0, selecting the first child of the first group.
	if (!mEpubReader.isSearchGroupClicked()) {
	    int tempGroupPosition = preferences.getInt("search_grp_position", 0);
	    int tempChldPosition = preferences.getInt("search_child_position", 0);
	    if ((groupPosition == tempGroupPosition) && (childPosition == tempChldPosition)) {
		if (tvLastSelectedView != null) {
		    tvLastSelectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (btnLastOpenedRead != null) {
		    btnLastOpenedRead.setVisibility(View.INVISIBLE);
		}
		rlChild.setBackgroundColor(Color.parseColor("#5F95F1"));
		readButton.setVisibility(View.VISIBLE);
		tvLastSelectedView = rlChild;
		btnLastOpenedRead = readButton;
	    } else {
		// Same parity rule as the striping above, reapplied because this branch also hides the
		// read button.
		if ((groupPosition + childPosition) % 2 != 0) {
		    rlChild.setBackgroundColor(Color.TRANSPARENT);
		} else {
		    rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
		}
		readButton.setVisibility(View.INVISIBLE);
	    }
	}

	readButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Looks the child up again from the captured positions instead of using the outer
		// navPoint.
		if (subChapterList != null) {
		    AdvNavPoint navPoint = parentChapterList.get(groupPosition);
		    AdvNavPoint navPoint1 = (subChapterList.get(navPoint)).get(childPosition);

		    // The switch flag is set even when the "Table Of Contents" entry (matched
		    // case-insensitively) is then skipped without navigating.
		    mEpubReader.setSwitchedFromEnhanced(true);
		    if (!navPoint1.getNavLabel().getText().getTilte().equalsIgnoreCase("Table Of Contents")) {

			selectedNavPoint = navPoint1;
			onLoadWebViewForSpineNavigation();
			mEpubReader.dismissKeyboard();

		    }
		}
	    }
	});
	return convertView;
    }

    /**
     * Shows a toast of contents plus the stored content for navPointId, then navigates to whatever
     * selectedNavPoint already holds; navPointId does not choose the target.
     */
    protected void switchViewToRead(String contents, String navPointId) {
	contents += "/" + sqlLiteHelper.getContentFromNavpoint(navPointId);
	Toast.makeText(mEpubReader, contents, Toast.LENGTH_SHORT).show();
	onLoadWebViewForSpineNavigation();
    }

    /**
     * A group with no list in the map reports 0 children.
     */
    public int getChildrenCount(int groupPosition) {
	if ((subChapterList.get(parentChapterList.get(groupPosition))) != null) {
	    return subChapterList.get(parentChapterList.get(groupPosition)).size();
	} else {
	    return 0;
	}
    }

    public Object getGroup(int groupPosition) {
	return parentChapterList.get(groupPosition);
    }

    public int getGroupCount() {
	return parentChapterList.size();
    }

    public long getGroupId(int groupPosition) {
	return groupPosition;
    }

    @SuppressWarnings({ "deprecation" })
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	String grpTitle;
	String coverArtPath;
	// Unlike child rows, group rows reuse convertView, so every visible property is set again
	// below.
	if (convertView == null) {
	    LayoutInflater infalInflater = (LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    convertView = infalInflater.inflate(R.layout.enhancedbook_parent_item, null);
	}
	tvLesson = (TextView) convertView.findViewById(R.id.tv_lesson);
	imgLesson = (ImageView) convertView.findViewById(R.id.img_lesson);
	TextView label = (TextView) convertView.findViewById(R.id.parent_navpoint_title);
	Typeface fontLatoRegular = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
	tvLesson.setTypeface(fontLatoRegular);
	label.setTypeface(fontLatoRegular);
	Button readButton = (Button) convertView.findViewById(R.id.img_indicator);
	rlGroupParent = (LinearLayout) convertView.findViewById(R.id.rl_group);
	convertView.findViewById(R.id.ll_chapter);
	preferences.getInt("enhanced_last_opend_group", 0);

	Typeface latoRegular = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/lato_regular.ttf");
	label.setTypeface(latoRegular);
	tvLesson.setTypeface(latoRegular);

	AdvNavPoint selectNavPoint = parentChapterList.get(groupPosition);
	grpTitle = selectNavPoint.getNavLabel().getText().getTilte();

	// Cover art is resolved relative to the manager's directory path; when the path is empty or
	// the file is missing, a text badge built from the title is shown instead of the image.
	coverArtPath = selectNavPoint.getPathCoverArt();
	if (coverArtPath != null && coverArtPath.length() > 0) {
	    System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView() coverArtPath==>" + coverArtPath);
	    // The "00" text stays hidden while the image is visible.
	    tvLesson.setText("00");
	    imgLesson.setVisibility(View.VISIBLE);
	    tvLesson.setVisibility(View.INVISIBLE);
	    String path = mEpubReader.manager.getDirectoryPath() + "/" + coverArtPath;
	    System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView() path==>" + path);
	    File f = new File(path);
	    if (f.exists()) {
		System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView() path exist");
		Bitmap imgPath = BitmapFactory.decodeFile(f.getAbsolutePath());
		imgLesson.setImageBitmap(imgPath);
		Log.d("ArtPath", "Path - " + path);
	    } else {
		System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView() path not exist");
		setNavPointThumbAsText(grpTitle);
	    }
	} else {
	    System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView() coverArtPath null");
	    setNavPointThumbAsText(grpTitle);
	}

	// The group's read button navigates to the parent nav point itself.
	readButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		selectedNavPoint = parentChapterList.get(groupPosition);
		mEpubReader.setSwitchedFromEnhanced(true);
		mEpubReader.dismissKeyboard();
		onLoadWebViewForSpineNavigation();
	    }
	});
	// Odd groups are shaded and even groups transparent.
	if (groupPosition % 2 != 0) {
	    rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
	} else {
	    rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
	}

	// In group-search mode only the group at the saved position is highlighted, and getChildView
	// skips its highlight logic, so only one kind of row is highlighted at a time.
	if (mEpubReader.isSearchGroupClicked()) {
	    int tempPosition = preferences.getInt("search_grp_position", 0);
	    if (groupPosition == tempPosition) {
		if (tvLastSelectedView != null) {
		    tvLastSelectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (btnLastOpenedRead != null) {
		    btnLastOpenedRead.setVisibility(View.INVISIBLE);
		}
		rlGroupParent.setBackgroundColor(Color.parseColor("#5F95F1"));
		readButton.setVisibility(View.VISIBLE);
		tvLastSelectedView = rlGroupParent;
		btnLastOpenedRead = readButton;
	    } else {
		if (groupPosition % 2 != 0) {
		    rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
		} else {
		    rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
		}
		readButton.setVisibility(View.INVISIBLE);
	    }
	}
	label.setText(grpTitle);
	return convertView;
    }

    /**
     * Builds a short badge for tvLesson from the title and switches the row to text instead of
     * image.
     */
    private void setNavPointThumbAsText(String grpTitle) {
	System.out.println("Dev.......EnhanceBookSearchListAdapter.getGroupView().setNavPointThumbAsText grpTitle==>" + grpTitle);
	imgLesson.setVisibility(View.INVISIBLE);
	tvLesson.setVisibility(View.VISIBLE);
	// For dashed titles a two-word first part gives its first letter plus the second word:
	// "Chapter 3 - Intro" gives "C3". Otherwise the first letters of both dash parts are used:
	// "Intro - Basics" gives "IB", "Well-known topic" gives "WK".
	if (grpTitle.contains("-") && tvLesson != null) {
	    String[] dashParts = null;
	    dashParts = grpTitle.split("-");
	    Log.d("Enhanced", "" + dashParts);
	    // With fewer than two non-empty dash parts the badge text is left as the reused row had
	    // it.
	    if ((dashParts != null) && (dashParts.length >= 2)) {
		String first = dashParts[0].trim();
		if (first != null && first.length() > 0) {
		    String[] splitChapter = first.split(" ");
		    if (splitChapter != null && splitChapter.length == 2) {
			String chapter = "";
			String txtNumb = "";
			chapter = splitChapter[0];
			txtNumb = splitChapter[1];
			String upperLetter = chapter.substring(0, 1).toUpperCase();
			String txtFinalChapter = upperLetter + txtNumb;
			System.out.println("Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...1.1 txtFinalChapter.toUpperCase()==>"
				+ txtFinalChapter.toUpperCase());
			tvLesson.setText(txtFinalChapter.toUpperCase());
		    } else {
			String second = dashParts[1].trim();
			String uppercaseFirst = first.substring(0, 1).toUpperCase();
			String uppercaseSecond = second.substring(0, 1).toUpperCase();
			String txtFinalChapter = uppercaseFirst + uppercaseSecond;
			System.out.println("Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...1.2 txtFinalChapter.toUpperCase()==>"
				+ txtFinalChapter.toUpperCase());
			tvLesson.setText(txtFinalChapter.toUpperCase());
		    }
		}
	    }
	} else if (tvLesson != null) {
	    // Without a dash, a first word starting with 0, 1 or 2 is shown whole, e.g. "1.2 Basics"
	    // shows "1.2"; otherwise the first letters of the first two words are used, so "Getting
	    // started" shows "GS".
	    String[] splitTitle = grpTitle.trim().split(" ");
	    if (splitTitle.length >= 2) {
		try {
		    String tvContent = "";
		    String txtTitle = splitTitle[0].substring(0, 1).toUpperCase();
		    if (txtTitle.equalsIgnoreCase("0")) {
			System.out.println(
				"Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...2.1 splitTitle[0].toUpperCase()==>"
					+ splitTitle[0].toUpperCase());
			tvLesson.setText(splitTitle[0].toUpperCase());
		    } else if (txtTitle.equalsIgnoreCase("1")) {
			System.out.println(
				"Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...2.2 splitTitle[0].toUpperCase()==>"
					+ splitTitle[0].toUpperCase());
			tvLesson.setText(splitTitle[0].toUpperCase());
		    } else if (txtTitle.equalsIgnoreCase("2")) {
			System.out.println(
				"Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...2.3 splitTitle[0].toUpperCase()==>"
					+ splitTitle[0].toUpperCase());
			tvLesson.setText(splitTitle[0].toUpperCase());
		    } else {
			tvContent = txtTitle + splitTitle[1].substring(0, 1).toUpperCase();
			System.out.println("Dev......EnhanceBookSearchListAdapter.setNavPointThumbAsText()...2.4 tvContent.toUpperCase()==>"
				+ tvContent.toUpperCase());
			tvLesson.setText(tvContent.toUpperCase());
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    } else {
		// A single-word title shows up to its first two characters.
		String tvContent = splitTitle[0].substring(0, Math.min(2, splitTitle[0].length())).toUpperCase();
		if (tvLesson != null) {
		    tvLesson.setText(tvContent.toUpperCase());
		}
	    }
	}
    }

    @Override
    public boolean hasStableIds() {
	// Ids are plain positions, so they are not stable across data changes.
	return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    static class ViewHolder {
	TextView label;
	Button readButton;
	TextView tvLesson;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
	super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
	super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onLoadWebviewForTOCItem(TOCItem tocitem) {
    }

    @Override
    public void onLoadWebViewForSpineNavigation() {
	// For "ch1.xhtml#sec2" the anchor becomes "#sec2"; with several '#' only the text between the
	// first and second is kept. The spine item is looked up with the full link, fragment included.
	String selectedItemLink = selectedNavPoint.getNavContent().getSrc();
	if (selectedItemLink != null && selectedItemLink.length() > 0) {
	    if (selectedItemLink.contains("#")) {
		String[] anchorLink = selectedItemLink.split("#");
		mEpubReader.setEnhancedAnchorLink("#" + anchorLink[1]);
	    } else {
		mEpubReader.setEnhancedAnchorLink(null);
	    }
	} else {
	    mEpubReader.setEnhancedAnchorLink(null);
	}
	// The anchor and spine item are both stored on the reader before replaceWebviewFragment is
	// called.
	mEpubReader.mSpineItem = mEpubManager.getSpineforAnchorLink(selectedItemLink);
	mEpubReader.replaceWebviewFragment();
    }

    @Override
    public void onLoadWebviewWithAnchorLink(String selectedItemLink) {
	// The argument is ignored and replaced by the selected nav point's link; the anchor here
	// starts at the last '#', so "a#b#c" gives "#c" where the spine navigation method gives "#b".
	selectedItemLink = selectedNavPoint.getNavContent().getSrc();
	String anchorLink = null;
	if (selectedItemLink.contains("#")) {
	    anchorLink = selectedItemLink.substring(selectedItemLink.lastIndexOf('#'));
	}
	Itemref mSpineItem = mEpubManager.getSpineforAnchorLink(selectedItemLink);
	mEpubReader.setEnhancedAnchorLink(anchorLink);
	mEpubReader.mSpineItem = mSpineItem;
	// Logs the chosen spine item's fields, which requires the lookup to have returned an item.
	Log.d("List", mEpubReader.mSpineItem.getIdref() + "");
	Log.d("List", mEpubReader.mSpineItem.getProperties() + "");
	Log.d("List", mEpubReader.mSpineItem.getId() + "");
	Log.d("List", mEpubReader.mSpineItem.getLinear() + "");
	Log.d("List", mEpubReader.mSpineItem.getIndex() + "");
	mEpubReader.replaceWebviewFragment();
    }

    @Override
    public void onLoadWebViewSetting() {
    }

    @Override
    public void onLoadWebviewWithNBHNavigation(String navPoint) {
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	// Passes the first visible flat position so the pinned header can follow the scroll.
	if (view instanceof PinnedHeaderExpListView) {
	    ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
	}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Logs each parent and its child titles; any exception is caught so logging cannot stop
     * construction, though a null child list ends the loop early.
     */
    public void printMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> map) {
	Iterator<Map.Entry<AdvNavPoint, ArrayList<AdvNavPoint>>> it = map.entrySet().iterator();
	try {
	    while (it.hasNext()) {
		Map.Entry<AdvNavPoint, ArrayList<AdvNavPoint>> pairs = it.next();
		System.out.println(pairs.getKey() + " = " + pairs.getValue());
		AdvNavPoint navPoint = pairs.getKey();
		Log.d("PinnedList", "Parent - " + navPoint.getNavLabel().getText());
		ArrayList<AdvNavPoint> subChapter = map.get(navPoint);
		for (int i = 0; i < subChapter.size(); i++) {
		    Log.d("PinnedList", "Parent - " + subChapter.get(i).getNavLabel().getText());
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}

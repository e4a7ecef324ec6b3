/*
 * Turns a map of top-level EPUB navigation points to their sub-points into a two-level expandable
 * list: each map key becomes a group row and its list becomes that group's child rows. Group rows
 * show the chapter's cover art or a short text badge derived from the title, and child rows show a
 * capitalized, level-indented title. Both row kinds highlight the selection stored in the book's
 * shared preferences and show a read button on it. Fields remember the last highlighted row and
 * button, so a new highlight clears the old one. Tapping a read button stores the chosen point in
 * selectedNavPoint, then onLoadWebViewForSpineNavigation resolves its source to a spine item and
 * has the reader swap in its web view.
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
import java.util.Map.Entry;

/**
 * Acts as the data source for the expandable index, as the scroll listener that keeps the pinned
 * header current, and as the web view load listener through which navigation back into the reader
 * is triggered.
 */
public class EnhanceBookIndexListAdapter extends BaseExpandableListAdapter implements WebViewLoadListener,
        AbsListView.OnScrollListener, PinnedHeaderExpListView.PinnedHeaderAdapter

{
    private SharedPreferences preferences;
    private EPUBReader mEpubReader;
    private EPUBManager mEpubManager;
    /**
     * Each key is a group and its list holds that group's children in display order; every child
     * count and child fetch looks up by key.
     */
    private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> subChapterList;
    /**
     * Snapshot of the map's keys that fixes group positions; because it comes from a HashMap key
     * set, group order follows the map's hash iteration order, not the order entries were put in.
     */
    private ArrayList<AdvNavPoint> parentChapterList;
    private AdvNavPoint parentNav;
    private SQLLiteHelper sqlLiteHelper;
    /**
     * Point the next navigation acts on; it must be set before onLoadWebViewForSpineNavigation or
     * onLoadWebviewWithAnchorLink runs, as both read its content source.
     */
    private AdvNavPoint selectedNavPoint;

    public EnhanceBookIndexListAdapter(EPUBReader epubReader,
                                       HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> mMap, EnhancedBookIndexList enhancedBookIndexList) {
        this.mEpubReader = epubReader;
        mEpubManager = EPUBManager.getInstance();

        preferences = mEpubReader.getSharedPreferences("EpubBookSettings",
                Context.MODE_PRIVATE);

        // Scoped to the book currently open in the EPUB manager, so a current book item must exist
        // when the adapter is built.
        sqlLiteHelper = new SQLLiteHelper(mEpubReader, mEpubManager
                .getCurrentBookItem().getId());

        this.subChapterList = mMap;

        printMap(subChapterList);

        // Built once here, so later changes to the map's keys are not reflected in group
        // positions.
        parentChapterList = new ArrayList<AdvNavPoint>(subChapterList.keySet());
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group position to its parent key first, then indexes that key's child list.
        return this.subChapterList.get(this.parentChapterList.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    static class ViewHolder {
        TextView label;
        TextView tvLesson;
        Button readButton;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        final AdvNavPoint child = (AdvNavPoint) getChild(groupPosition,
                childPosition);

        // A fresh row is inflated on every call and convertView is ignored, so each child row
        // starts from layout defaults before the styling below.
        LayoutInflater infalInflater = (LayoutInflater) mEpubReader
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.enhancedbook_childitem,
                null);
        LinearLayout rlChild = (LinearLayout) convertView
                .findViewById(R.id.rl_child);
        TextView title = (TextView) convertView
                .findViewById(R.id.child_navpoint_title);
        title.setTypeface(Typeface.createFromAsset(mEpubReader.getAssets(),
                "fonts/lato_regular.ttf"));
        Button readButton = (Button) convertView.findViewById(R.id.img_read);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1.0f;

        // Nesting depth drives both text color and indentation: level 1 is black and levels 2 and
        // 3 are grey.
        int level = child.getLevel();

        Typeface typeFace = Typeface.createFromAsset(mEpubReader.getAssets(),
                "fonts/lato_regular.ttf");
        if (level == 1) {
            title.setTextColor(Color.parseColor("#000000"));

        } else if (level == 2) {
            title.setTextColor(Color.parseColor("#6E6E6E"));

        } else if (level == 3) {

            typeFace = Typeface.createFromAsset(mEpubReader.getAssets(),
                    "fonts/lato_regular.ttf");
            title.setTextColor(Color.parseColor("#6E6E6E"));
        }
        if (typeFace != null) {
            title.setTypeface(typeFace);
        }
        // Indent deeper levels further
        params.setMargins(25 + (10 * (level)), 6, 0, 2);

        // With the margin above, a level 2 entry gets a left margin of 25 + 10 × 2 = 45 pixels and
        // level 3 gets 55; weight 1 lets the title take the remaining row width.
        title.setLayoutParams(params);
        // Fixed at two lines so rows keep an even height whatever the title length.
        title.setLines(2);

        // Capitalize the first letter of each word in the title
        String[] string = child.getNavLabel().getText().getTilte().toString()
                .split(" ");
        // Rebuilds the title word by word, so "the water cycle" becomes "The Water Cycle"; an
        // empty word, such as from two adjacent spaces, makes charAt throw, and the catch keeps
        // whatever was built up to that word.
        StringBuilder builder = new StringBuilder();
        String s = null;
        try {
            for (int i = 0; i < string.length; i++) {

                builder.append(Character.toUpperCase(string[i].charAt(0)));
                builder.append(string[i].substring(1));
                if (i < string.length - 1) {
                    builder.append(' ');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        s = builder.toString();

        // Rendered as HTML so entities or simple tags in the label display as formatted text.
        title.setText(Html.fromHtml(s));

        // Stripes children so the pattern flips from one group to the next: a row is grey when
        // group plus child position is even, so group 1 child 1 (sum 2) is grey and group 1 child
        // 0 is clear.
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

        // Child highlighting applies only when the reader reports no group click; otherwise
        // getGroupView handles the highlight.
        if (!mEpubReader.isGroupClicked()) {

            // Both keys default to 0, so with nothing saved the first child of the first group is
            // highlighted.
            int lastGroupPosition = preferences.getInt("grp_position", 0);

            int lastChildPosition = preferences.getInt("child_position", 0);

            if (groupPosition == lastGroupPosition
                    && childPosition == lastChildPosition) {

                // Clears the previously highlighted row and hides its button before taking over,
                // so only the newest matching row stays highlighted.
                if (tvLastSelectedView != null) {
                    tvLastSelectedView
                            .setBackgroundColor(Color.TRANSPARENT);
                }
                if (btnLastOpenedRead != null) {
                    btnLastOpenedRead.setVisibility(View.INVISIBLE);
                }

                rlChild.setBackgroundColor(Color.parseColor("#5F95F1"));

                readButton.setVisibility(View.VISIBLE);

                // Remembered so the next highlight, in either a group or a child row, can undo
                // this one.
                tvLastSelectedView = rlChild;
                btnLastOpenedRead = readButton;

            } else {
                // Non-selected children follow the same group-flipped striping as above.
                if ((groupPosition + childPosition) % 2 != 0) {
                    rlChild.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
                }
                // When child highlighting applies, the read button is shown only on the
                // highlighted child.
                readButton.setVisibility(View.INVISIBLE);
            }
        }
        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (subChapterList != null) {

                    // Re-resolves the child from the captured positions at click time, then marks
                    // the reader as coming from this index before navigating.
                    parentNav = parentChapterList.get(groupPosition);
                    AdvNavPoint navPoint = subChapterList.get(parentNav).get(childPosition);
                    mEpubReader.setSwitchedFromEnhanced(true);
                    selectedNavPoint = navPoint;
                    isChildSelected = true;
                    onLoadWebViewForSpineNavigation();
                }
            }
        });

        return convertView;
    }

    private boolean isChildSelected;

    /**
     * Looks up the content file for the given navigation point id and name through the book's
     * database and shows the resulting bookId/file path as a toast, then navigates using
     * selectedNavPoint, not the looked-up path.
     */
    protected void switchViewToRead(String bookId, String NavPointId_NavPointName) {
        String switchedFileName = bookId + "/" + sqlLiteHelper.getContentFromNavpoint(NavPointId_NavPointName);

        Toast.makeText(mEpubReader, switchedFileName,
                Toast.LENGTH_SHORT).show();

        onLoadWebViewForSpineNavigation();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same key lookup as getChild, so child counts and child fetches read the same
        // list.
        return this.subChapterList.get(this.parentChapterList.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.parentChapterList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.parentChapterList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Badge text and cover image views of the group row being bound; getGroupView assigns them
     * before calling setNavPointThumbAsText, which writes into them.
     */
    TextView tvLesson;
    ImageView imgLesson;

    // Shows a short text badge derived from the title in place of the cover art
    private void setNavPointThumbAsText(String navTitle) {
        imgLesson.setVisibility(View.INVISIBLE);
        tvLesson.setVisibility(View.VISIBLE);

        // Titles with a dash use the part before it: if that part has exactly two words, the badge
        // is the first word's initial plus the second word, so "Unit 3 - Plants" gives "U3";
        // otherwise it is the initials of the parts before and after the dash, so "Intro - Basics"
        // gives "IB".
        if (navTitle.contains("-")) {
            String array[] = navTitle.split("-");
            Log.d("Enhanced", array + "");
            if (array != null && array.length >= 2) {

                String str = array[0].trim();

                if (str != null && str.length() > 0) {

                    String badge = null, strTag = null;

                    String words[] = str.split(" ");

                    if (words != null && words.length == 2) {

                        strTag = words[0].substring(0, 1)
                                .toUpperCase();
                        badge = strTag + words[1];
                        tvLesson.setText(badge.toUpperCase());

                    } else {
                        str = array[1].trim();
                        badge = array[0].trim().substring(0, 1).toUpperCase();
                        strTag = str.substring(0, 1).toUpperCase();
                        badge = badge + strTag;
                        tvLesson.setText(badge.toUpperCase());
                    }
                }
            }
        } else {

            String words[] = navTitle.trim().split(" ");

            String strTag = null;

            String initials = "";

            // Without a dash, two or more words give two initials, so "Getting Started" becomes
            // "GS", except that a first word starting with 0, 1 or 2 is shown whole, so "01
            // Welcome" shows "01".
            if (words.length >= 2) {
                try {

                    initials = words[0].substring(0, 1).toUpperCase();

                    if (initials.equalsIgnoreCase("0")) {
                        tvLesson.setText(words[0].toUpperCase());
                    } else if (initials.equalsIgnoreCase("1")) {
                        tvLesson.setText(words[0].toUpperCase());
                    } else if (initials.equalsIgnoreCase("2")) {
                        tvLesson.setText(words[0].toUpperCase());
                    } else {
                        strTag = words[1].substring(0, 1).toUpperCase();

                        strTag = initials + strTag;
                        tvLesson.setText(strTag.toUpperCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // A single word shows its first two letters, so "Preface" becomes "PR"; Math.min
                // keeps a one-letter word from running past its end.
                initials = words[0].substring(0, Math.min(2, words[0].length())).toUpperCase();

                tvLesson.setText(initials.toUpperCase());
            }
        }
    }

    private LinearLayout rlGroupParent, tvLastSelectedView;
    private Button btnLastOpenedRead;

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup arg3) {

        // Unlike child rows, group rows reuse convertView, so every property below must be set on
        // each call to overwrite the previous group's values.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mEpubReader
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.enhancedbook_parent_item,
                    null);
        }

        // Stored in fields so setNavPointThumbAsText can reach this row's views.
        tvLesson = (TextView) convertView.findViewById(R.id.tv_lesson);
        imgLesson = (ImageView) convertView.findViewById(R.id.img_lesson);

        TextView parentTitle = (TextView) convertView
                .findViewById(R.id.parent_navpoint_title);

        Typeface typeFace = Typeface.createFromAsset(mEpubReader.getAssets(),
                "fonts/lato_regular.ttf");
        tvLesson.setTypeface(typeFace);
        parentTitle.setTypeface(typeFace);

        Button img_indicator = (Button) convertView
                .findViewById(R.id.img_indicator);
        rlGroupParent = (LinearLayout) convertView.findViewById(R.id.rl_group);

        LinearLayout llGrop = (LinearLayout) convertView
                .findViewById(R.id.ll_chapter);

        int lastGroupPos = preferences.getInt(
                "enhanced_last_opend_group", 0);

        typeFace = Typeface.createFromAsset(mEpubReader.getAssets(),
                "fonts/lato_regular.ttf");
        parentTitle.setTypeface(typeFace);
        tvLesson.setTypeface(typeFace);

        AdvNavPoint group = (AdvNavPoint) getGroup(groupPosition);

        String strNavPointName = group.getNavLabel().getText().getTilte();
        String navImage = group.getPathCoverArt();
        // Cover art is resolved relative to the book's directory; if the path is empty or the file
        // is missing, the text badge is used instead.
        if (navImage != null && navImage.length() > 0) {
            tvLesson.setText("00");
            imgLesson.setVisibility(View.VISIBLE);
            tvLesson.setVisibility(View.INVISIBLE);
            String NavArtPath = mEpubReader.manager.getDirectoryPath() + "/"
                    + navImage;
            File mFile = new File(NavArtPath);
            if (mFile.exists()) {

                Bitmap mImage = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                imgLesson.setImageBitmap(mImage);

                Log.d("ArtPath", "Path - " + NavArtPath);
            } else {
                setNavPointThumbAsText(strNavPointName);
            }

        } else {
            setNavPointThumbAsText(strNavPointName);
        }

        // Loads the group's own chapter rather than one of its children.
        img_indicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedNavPoint = parentChapterList.get(groupPosition);
                mEpubReader.setSwitchedFromEnhanced(true);
                onLoadWebViewForSpineNavigation();
            }
        });

        // Alternating group background: odd positions grey, even positions clear.
        if (groupPosition % 2 != 0) {
            rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
        } else {
            rlGroupParent.setBackgroundColor(Color.TRANSPARENT);

        }

        // Group highlighting applies only when the reader reports a group click, and it reads the
        // same grp_position key as the child rows.
        if (mEpubReader.isGroupClicked()) {
            if (groupPosition == preferences.getInt("grp_position",
                    0)) {
                if (tvLastSelectedView != null) {
                    tvLastSelectedView
                            .setBackgroundColor(Color.TRANSPARENT);
                }
                if (btnLastOpenedRead != null) {
                    btnLastOpenedRead.setVisibility(View.INVISIBLE);
                }
                rlGroupParent.setBackgroundColor(Color.parseColor("#5F95F1"));
                // Groups whose title contains "Media" get the highlight but their read button is
                // not made visible.
                if (!strNavPointName.contains("Media")) {
                    img_indicator.setVisibility(View.VISIBLE);
                    mEpubReader.setSwitchedFromEnhanced(true);
                }
                // Shares the last-selection fields with child rows, so whichever row is
                // highlighted last clears the previous one.
                tvLastSelectedView = rlGroupParent;
                btnLastOpenedRead = img_indicator;
            } else {
                if (groupPosition % 2 != 0) {
                    rlGroupParent
                            .setBackgroundColor(Color.parseColor("#F2F2F2"));

                } else {
                    rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
                }
                img_indicator.setVisibility(View.INVISIBLE);
            }
        }

        // group Title
        parentTitle.setText(strNavPointName);
        return convertView;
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Passes the first visible flat position so the list can redraw its pinned group header.
        if (view instanceof PinnedHeaderExpListView) {
            ((PinnedHeaderExpListView) view)
                    .configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {

    }

    @Override
    public void onLoadWebViewSetting() {

    }

    @Override
    public void onLoadWebViewForSpineNavigation() {

        // Splits off the fragment so the reader can scroll to it after loading: "ch2.xhtml#sec4"
        // sets the anchor "#sec4", and a source without one clears any earlier anchor.
        String src = selectedNavPoint.getNavContent().getSrc();
        Itemref itemref = null;
        if (src != null && src.length() > 0) {
            if (src.contains("#")) {
                String[] strings = src.split("#");
                this.mEpubReader.setEnhancedAnchorLink("#" + strings[1]);
            } else {
                this.mEpubReader.setEnhancedAnchorLink(null);
            }
        } else {
            this.mEpubReader.setEnhancedAnchorLink(null);
        }
        try {
            // The full source, fragment included, goes to the spine lookup; an exception there is
            // logged and treated as no match.
            itemref = this.mEpubManager.getSpineforAnchorLink(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemref != null) {
            // The spine item is set first, then the web view fragment is replaced.
            this.mEpubReader.mSpineItem = itemref;
            this.mEpubReader.replaceWebviewFragment();
        } else {
            // No spine item matched; fall back to the second top-level chapter
            if (parentChapterList != null && parentChapterList.size() > 1
                    && selectedNavPoint != parentChapterList.get(1)) {
                // The identity check ends the recursion: if the second chapter itself fails to
                // resolve, the next call finds it already selected and stops without navigating.
                // Lists with one group get no fallback.
                selectedNavPoint = parentChapterList.get(1);
                onLoadWebViewForSpineNavigation();
            }

        }

    }

    @Override
    public void onLoadWebviewForTOCItem(TOCItem navData) {
        // Not required
    }

    @Override
    public void onLoadWebviewWithNBHNavigation(String anchorId) {

    }

    @Override
    public void onLoadWebviewWithAnchorLink(String anchorLink) {
        String anchor = null;
        // Takes the anchor from the selected point's source and keeps the leading #; lastIndexOf
        // means "a#b#c" yields "#c".
        String src = selectedNavPoint.getNavContent().getSrc();
        if (src.contains("#")) {
            anchor = src.substring(src.lastIndexOf("#"));
        }
        Itemref itemref = this.mEpubManager.getSpineforAnchorLink(src);
        // With no matching spine item, the reader's anchor and spine item are left unchanged.
        if (itemref == null) {
            return;
        }
        this.mEpubReader.setEnhancedAnchorLink(anchor);
        mEpubReader.mSpineItem = itemref;
        Log.d("List", mEpubReader.mSpineItem.getIdref() + "");
        Log.d("List", mEpubReader.mSpineItem.getProperties() + "");
        Log.d("List", mEpubReader.mSpineItem.getId() + "");
        Log.d("List", mEpubReader.mSpineItem.getLinear() + "");
        Log.d("List", mEpubReader.mSpineItem.getIndex() + "");
        mEpubReader.replaceWebviewFragment();
    }

    /**
     * Debug dump of every parent and its children's labels to standard output and the log; the
     * constructor calls it once.
     */
    public void printMap(
            HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> mapOfNavPoint) {
        Iterator<Entry<AdvNavPoint, ArrayList<AdvNavPoint>>> itr = mapOfNavPoint
                .entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<AdvNavPoint, ArrayList<AdvNavPoint>> entry = itr
                    .next();
            System.out.println(entry.getKey() + " = " + entry.getValue());
            AdvNavPoint NavPoint = entry.getKey();
            Log.d("PinnedList", "Parent - " + NavPoint.getNavLabel().getText());
            ArrayList<AdvNavPoint> array = mapOfNavPoint.get(NavPoint);
            for (int i = 0; i < array.size(); i++) {

                Log.d("PinnedList", "Parent - "
                        + array.get(i).getNavLabel().getText());

            }
        }
    }
}

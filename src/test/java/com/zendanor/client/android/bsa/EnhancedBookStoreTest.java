/*
 * Writes one enhanced book's tables through SQLLiteHelper: a chapter, a section under it, a figure
 * with its image path and a title. It also writes a chapter for another book, then reads book e1
 * back as an AdvNavMap. The checks show that the helper is scoped to its book id and that
 * navigation points are split into parents and children by parentNavId. They also show that media
 * points and their paths are joined by mediaId and attached to navigation points by navId.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enhanced-book tables: chapters, sections and their media, stored per book. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedBookStoreTest {

	/**
	 * Builds one navPoint row; a null parentNavId makes a top-level chapter, and the content and
	 * cover paths come from the id, so ch1 gives Text/ch1.xhtml and images/ch1.png.
	 */
	private static ContentValues navPoint(String navId, String label, int level, String parentNavId) {
		ContentValues values = new ContentValues();
		values.put("navId", navId);
		values.put("playOrder", "1");
		values.put("navLabel", label);
		values.put("content", "Text/" + navId + ".xhtml");
		values.put("level", level);
		values.put("coverPath", "images/" + navId + ".png");
		values.put("parentNavId", parentNavId);
		return values;
	}

	@Test
	public void chaptersSectionsAndMediaAreRebuiltFromTheTables() {
		Context context = RuntimeEnvironment.getApplication();
		SQLLiteHelper book = new SQLLiteHelper(context, "e1");
		book.insert(context, "navPoint", navPoint("ch1", "Chapter 1 - Basics", 0, null));
		book.insert(context, "navPoint", navPoint("ch1s1", "Section One", 1, "ch1"));
		ContentValues figure = new ContentValues();
		figure.put("mediaId", "fig1");
		figure.put("type", "IMG");
		figure.put("mediaOrder", "1");
		figure.put("title", "Figure 1");
		figure.put("navId", "ch1s1");
		figure.put("desc", "Caption");
		// The figure is attached to the section ch1s1 through its navId.
		book.insert(context, "mediaPoint", figure);
		ContentValues path = new ContentValues();
		path.put("mediaId", "fig1");
		path.put("src", "images/fig1.png");
		path.put("thumbSrc", "images/fig1_t.png");
		path.put("caption", "");
		// The path row joins the figure through mediaId fig1.
		book.insert(context, "mediaPath", path);
		ContentValues title = new ContentValues();
		title.put("title", "Enhanced Demo");
		book.insert(context, "docTitle", title);
		// A chapter written for the book other must not show up in e1's content, so e1 still has
		// one parent.
		new SQLLiteHelper(context, "other").insert(context, "navPoint", navPoint("x1", "Other book", 0, null));

		assertTrue(book.isBookExits());
		assertEquals("Enhanced Demo", book.getBookTitle());
		AdvNavMap content = book.getBookContent();
		assertEquals(1, content.getParentList().size());
		AdvNavPoint chapter = content.getParentList().get(0);
		assertEquals("Chapter 1 - Basics", chapter.getNavLabel().getText().getTilte());
		// The chapter's media map is expected to list Figure 1 as well, although the figure was
		// attached to the section.
		assertEquals("Figure 1", chapter.getMediaMap().mMediaPointList.get(0).getTitle());
		AdvNavPoint section = content.getChildMap().get(chapter).get(0);
		assertEquals("Section One", section.getNavLabel().getText().getTilte());
		MediaPoint media = section.getMediaMap().mMediaPointList.get(0);
		// actualImageSrc is expected to give the full image path rather than the thumbnail path.
		assertEquals("images/fig1.png", media.actualImageSrc());
		assertEquals("Caption", media.getMediaDecription());
	}
}

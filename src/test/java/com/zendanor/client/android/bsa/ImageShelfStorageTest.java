/*
 * Inserts a book's images as a batch of content provider operations. It then checks the chapter
 * listing, the image paths per chapter, titles, descriptions, the last updated time, and deletion
 * of the book's rows.
 */
package com.zendanor.client.android.bsa;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.provider.ImageShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The image shelf: the pictures of a book grouped by chapter. */
@RunWith(RobolectricTestRunner.class)
public class ImageShelfStorageTest {

	/**
	 * Builds one insert; title and path come from the image id, so f1 gives Figure f1 and
	 * OEBPS/images/f1.jpg, and every image gets the same last updated value.
	 */
	static ContentProviderOperation image(String bookId, String chapterId, String imageId, String description) {
		return ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI).withValue(ImageShelf._BOOK_ID, bookId)
				.withValue(ImageShelf._CHAPTER_ID, chapterId).withValue(ImageShelf._IMAGE_ID, imageId)
				.withValue(ImageShelf._TITLE, "Figure " + imageId).withValue(ImageShelf._DESCRIPTION, description)
				.withValue(ImageShelf._IMAGE_URI, "OEBPS/images/" + imageId + ".jpg")
				.withValue(ImageShelf._LAST_UPDATED_DATE, 1700000000L).withValue(ImageShelf._MEDIA_TYPE, 0).build();
	}

	@Test
	public void imagesAreListedByChapterAndDescribed() {
		Storage storage = StorageTestSupport.freshStorage();
		// addImageShelf is expected to return 3, one per operation in the batch.
		assertEquals(3, storage.addImageShelf(new ArrayList<ContentProviderOperation>(Arrays.asList(
				image("5", "ch1", "f1", "first"), image("5", "ch1", "f2", "second"), image("5", "ch2", "f3", "third")))));

		// Each chapter is listed once, though ch1 holds two images.
		assertEquals(Arrays.asList("ch1", "ch2"), storage.getChapterListForImageShelf("5"));
		assertEquals(Arrays.asList("OEBPS/images/f1.jpg", "OEBPS/images/f2.jpg"),
				storage.getImageListOfChapterForImageShelf("5", "ch1"));
		assertEquals("Figure f3", storage.getImageListOfChapter("5", "ch2").get(0).getTitle());
		assertEquals("second", storage.getImageDescription("5", "f2"));
		assertEquals(1700000000L, storage.getLastUpdatedDate("5"));

		// Deleting book 5's rows leaves no chapters for it.
		storage.deleteImageShelf("5");
		assertEquals(0, storage.getChapterListForImageShelf("5").size());
	}
}

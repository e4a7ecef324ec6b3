/*
 * Describes one cover download. Two tasks are equal when their book id and image type match,
 * whatever their URLs, so a set or map keeps one task per book image.
 */
package com.zendanor.client.android.bookstore.webservice.download;

/** A cover image to fetch for a book: type 1 is the thumbnail, 2 the medium image. */
public class ImageDownloadTask {

	private final String bookId;
	private final int imageType;
	private final String url;

	public ImageDownloadTask(String bookId, int imageType, String url) {
		this.bookId = bookId;
		this.imageType = imageType;
		this.url = url;
	}

	public String getBookId() {
		return bookId;
	}

	public int getImageType() {
		return imageType;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageDownloadTask)) {
			return false;
		}
		ImageDownloadTask other = (ImageDownloadTask) o;
		// String.valueOf turns a null id into "null", so two tasks with null ids count as equal
		// and hash alike.
		return imageType == other.imageType && String.valueOf(bookId).equals(String.valueOf(other.bookId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(bookId).hashCode() * 31 + imageType;
	}
}

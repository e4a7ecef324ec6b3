package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates catalog item for creating book in the list
 * 
 *
 */
public class CatalogItem implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -3317746019924568073l;

	/**
	 * Type codes and status codes share values: 5 is both TYPE_DRMPDF_CAT and STATUS_WAITING, 8
	 * both TYPE_PDF_CAT and STATUS_UNKNOWN. Compare type codes only with format and status codes
	 * only with downloadStatus.
	 */
	public static final int TYPE_DRMPDF_CAT = 5;

	public static final int STATUS_DOWNLOADED = 2;

	public static final int STATUS_DOWNLOADING = 3;

	public static final int STATUS_SUBSCRIBED = 7;

	public static final int STATUS_URL_NOT_FOUND = 6;

	public static final int STATUS_DOWNLOAD_PAUSED = 4;

	public static final int STATUS_WAITING = 5;

	public static final int TYPE_DRMEPUB = 6;

	public static final int TYPE_EPUB = 7;

	public static final int TYPE_PDF_CAT = 8;

	public static final int STATUS_UNKNOWN = 8;

	/**
	 * True for format 6 or 7. setFormat stores 13 as TYPE_EPUB, so an item given 13 through it is
	 * also reported as EPUB.
	 */
	public boolean isEPUB() {
		int itemFormat = getFormat();
		return itemFormat == TYPE_DRMEPUB || itemFormat == TYPE_EPUB;
	}

	/**
	 * True for format 5 or 8, the DRM and plain PDF type codes.
	 */
	public boolean isPDF() {
		int itemFormat = getFormat();
		return itemFormat == TYPE_DRMPDF_CAT || itemFormat == TYPE_PDF_CAT;
	}

	/**
	 * Website URL
	 */
	@JSONMapper(tagName = "productURL", valueType = 0)
	private String productURL;

	private String publishedDate;

	/**
	 * Published date of the book
	 */
	@JSONMapper(tagName = "published_date", valueType = 0)
	private String published_date;

	/**
	 * Book id
	 */
	@JSONMapper(tagName = "bid", valueType = 0)
	private String id;

	/**
	 * title of the book
	 */
	@JSONMapper(tagName = "bookname", valueType = 0)
	private String name;

	@JSONMapper(tagName = "sortTitleName", valueType = 0)
	private String shortTitle;

	/**
	 * Long description
	 */
	@JSONMapper(tagName = "desc", valueType = 0)
	private String description;

	private String androidMarketId;

	/**
	 * Format of the ebook or the resource
	 */
	@JSONMapper(tagName = "bookFormat", valueType = 1)
	private int format;

	/**
	 * Rating of the ebook or the resource
	 */
	@JSONMapper(tagName = "rating", valueType = 1)
	private int rating;

	@JSONMapper(tagName = "productCode", valueType = 0)
	private String isbn;

	/**
	 * Categories
	 */
	@JSONMapper(tagName = "categories", valueType = 0)
	private String categories;

	/**
	 * Filled from the additionalInfo tag. getSize, getPages and getAuthors read the "File Size",
	 * "Pages" and "Author" keys from this map.
	 */
	@JSONMapper(tagName = "additionalInfo", valueType = 3)
	private Map<String, String> additionalInfos;

	/**
	 * Parallel list of "key: value" strings; only addAdditionalInfo keeps it in step with
	 * additionalInfos, and setExtraInfos replaces the map without touching it.
	 */
	private ArrayList<String> additionalInfosTest;

	@JSONMapper(tagName = "thumbImageURL", valueType = 0)
	private String thumbImageDownloadURL;

	/**
	 * URI of the thumb image stored in the file system
	 */
	private String thumbImageURI;

	@JSONMapper(tagName = "mediumImageURL", valueType = 0)
	private String mediumImageDownloadURL;

	/**
	 * URI of the medium image stored in the file system
	 */
	private String mediumImageURI;
	/**
	 * fields required for the download
	 */

	/**
	 * Download status
	 */
	private int downloadStatus;

	/**
	 * If download in progress this gives the percent completed
	 */
	private int downloadPercentage;

	/**
	 * Button info in details page
	 */
	private String buttoninfo;

	/**
	 * Download URL
	 */
	private String downloadUrl;

	/**
	 * Downloaded File location
	 */
	private String downloadedFileLocation_cat;

	public String getDownloadedFileLocation() {
		return downloadedFileLocation_cat;
	}

	/**
	 * @param downloadedFileLocation
	 *            the downloadedFileLocation to set
	 */
	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation_cat = downloadedFileLocation;
	}

	public String getbuttonStatus() {
		return buttoninfo;
	}

	public void setbuttonStatus(String buttoninfo) {
		this.buttoninfo = buttoninfo;
	}

	/**
	 * Duplicate keys diverge: adding Pages=10 then Pages=12 leaves the map with 12 but the list
	 * with both "Pages: 10" and "Pages: 12".
	 */
	public void addAdditionalInfo(String key, String value) {
		getExtraInfos().put(key, value);
		addAdditionalInfoTest(key, value);
	}

	public void addAdditionalInfoTest(String key, String value) {
		getExtraInfosTest().add(key + ": " + value);

	}

	public String getAndroidMarketId() {
		return androidMarketId;
	}

	/**
	 * @return the categories
	 */
	public String getCategories() {
		return categories;
	}

	/**
	 * @return the isbn
	 */
	public String getIsbn() {
		return isbn;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Never returns null: a missing map, including one cleared by setExtraInfos(null), is replaced
	 * by an empty HashMap.
	 */
	public Map<String, String> getExtraInfos() {
		if (additionalInfos == null) {
			additionalInfos = new HashMap<String, String>();
		}
		return additionalInfos;
	}

	public ArrayList<String> getExtraInfosTest() {
		if (additionalInfosTest == null) {
			additionalInfosTest = new ArrayList<String>();
		}
		return additionalInfosTest;
	}

	/**
	 * Joins every value with a trailing space, in HashMap order rather than insertion order.
	 * Example: {Author=A, Pages=10} gives "A 10 " or "10 A ". An empty map gives "" and a null
	 * value appears as "null".
	 */
	public String getExtraInfosSearch() {
		Map<String, String> extraInfos = getExtraInfos();
		Iterator<String> keyIterator = extraInfos.keySet().iterator();
		String extraInfo = "";

		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			String value = extraInfos.get(key);
			extraInfo += value + " ";
		}

		return extraInfo;
	}

	/**
	 * @return the format
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the productURL
	 */
	public String getProductURL() {
		return productURL;
	}

	/**
	 * @return the mediumImageDownloadURL
	 */
	public String getMediumImageDownloadURL() {
		return mediumImageDownloadURL;

	}

	/**
	 * 
	 * @return the mediumImageURI
	 */
	public String getMediumImageURI() {
		return mediumImageURI;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the rating
	 */
	public int getRating() {
		return rating;
	}

	/**
	 * @return the shortTitle
	 */
	public String getShortTitle() {
		return shortTitle;
	}

	/**
	 * @return the thumbImageDownloadURL
	 */
	public String getThumbImageDownloadURL() {
		return thumbImageDownloadURL;

	}

	/**
	 * 
	 * @return the thumbImageURI
	 */
	public String getThumbImageURI() {
		return thumbImageURI;
	}

	/**
	 * @param androidMarketId
	 *            the androidMarketId to set
	 */
	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	public void setExtraInfos(Map<String, String> extraInfos) {
		this.additionalInfos = extraInfos;
	}

	/**
	 * 
	 * @param categories
	 *            the category to set
	 */
	public void setCategories(String categories) {
		this.categories = categories;
	}

	/**
	 * @param isbn
	 *            the isbn to set
	 */
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(int format) {
		// Code 13 is stored as TYPE_EPUB (7), so this setter never stores 13 and getFormat returns
		// 7 for such items.
		if (format == 13)
			this.format = TYPE_EPUB;
		else
			this.format = format;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param productURL
	 *            the productURL to set
	 */
	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	/**
	 * @param mediumImageDownloadURL
	 *            the mediumImageDownloadURL to set
	 */
	public void setMediumImageDownloadURL(String mediumImageDownloadURL) {
		this.mediumImageDownloadURL = mediumImageDownloadURL;
	}

	/**
	 * 
	 * @param mediumImageURI
	 *            the mediumImageURI to set
	 */
	public void setMediumImageURI(String mediumImageURI) {
		this.mediumImageURI = mediumImageURI;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads and writes published_date, the field filled from the published_date tag.
	 */
	public void setPublishedDate(String publishedDate) {
		this.published_date = publishedDate;
	}

	public String getPublishedDate() {
		return published_date;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * @param shortTitle
	 *            the shortTitle to set
	 */
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	/**
	 * @param thumbImageDownloadURL
	 *            the thumbImageDownloadURL to set
	 */
	public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
		this.thumbImageDownloadURL = thumbImageDownloadURL;
	}

	/**
	 * 
	 * @param thumbImageURI
	 *            the thumbImageURI to set
	 */
	public void setThumbImageURI(String thumbImageURI) {
		this.thumbImageURI = thumbImageURI;
	}

	private String size;

	private String pages;

	/**
	 * @return the size
	 */
	public String getSize() {
		// The first non-null lookup is cached in size; later changes to the "File Size" entry are
		// not seen. While the lookup yields null it repeats on every call.
		if (size == null) {
			size = getExtraInfos().get("File Size");
		}
		return size;
	}

	/**
	 * @return the pages
	 */
	public String getPages() {
		// Cached the same way as getSize, from the "Pages" key.
		if (pages == null) {
			pages = getExtraInfos().get("Pages");
		}
		return pages;
	}

	/**
	 * Author of the ebook
	 */
	private String authors;

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * @return the author
	 */
	public String getAuthors() {
		// Cached the same way as getSize, from the "Author" key.
		if (authors == null) {
			authors = getExtraInfos().get("Author");
		}
		return authors;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String toString() {
		// The local variable shadows the description field, which is why the field is read as
		// this.description.
		String description = "id=" + id + ",name=" + name + ",des="
				+ this.description + ",title=" + shortTitle + ",format="
				+ format + ",rating=" + rating + ",published_date="
				+ published_date + ",category=" + categories + ",thumbURL="
				+ thumbImageDownloadURL + ",thumbURI=" + thumbImageURI
				+ ",mediumURL=" + mediumImageDownloadURL + ",mediumURI="
				+ mediumImageURI + ",amarketID=" + androidMarketId + ",extra="
				+ additionalInfos;
		return description;
	}

	public int getReadCount() {
		return 0;
	}

}

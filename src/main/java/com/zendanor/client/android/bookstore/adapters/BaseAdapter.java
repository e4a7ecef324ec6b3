package com.zendanor.client.android.bookstore.adapters;

import android.widget.ListAdapter;

import com.zendanor.client.android.bookstore.view.CoverAd;

/**
 *
 * This BaseAdapter is used for paged book store lists. It adds paging,
 * sorting and filtering operations to the ListAdapter.
 *
 */
public interface BaseAdapter extends ListAdapter {

	/**
	 * get the first position of the current page
	 *
	 * @return int
	 */
	public int getFirstPosition();

	/**
	 * get the last position of the current page
	 *
	 * @return int
	 */
	public int getLastPosition();

	/**
	 * refresh the current page
	 */
	public void refreshPage();

	/**
	 * move to the next page
	 */
	public void moveNext();

	/**
	 * move to the previous page
	 */
	public void movePrevious();

	/**
	 * set the offset
	 *
	 * @param off
	 *            is an int
	 */
	public void setOffSet(int off);

	/**
	 * Updates the adapter.
	 */
	public void refreshAdaper();

	/**
	 * Set the current page given.
	 *
	 * @param currentPage
	 *            is an int
	 */
	public void setCurrentPage(int currentPage);

	/**
	 * Update the adapter view.
	 */
	public void update(int offset, int limit, int firstposition);

	/**
	 * Sort the books present.
	 */
	public void sortBy(int sortOrder, String category);

	/**
	 * Sort the books present for current page.
	 */
	public void sortBy(int sortOrder, String category, int pageNumber);

	/**
	 * Filter the books present.
	 */
	public void filterByCategory(int filterOrder, String category);

	/**
	 * Filter the books present for current page.
	 */
	public void filterByCategory(int filterOrder, String category, int pageNumber);

	/**
	 * Get the total items present.
	 */
	public int getTotalItemsCount();

	/**
	 * Get the total books present.
	 */
	public int getCurrentBooksCount();

	/**
	 * Reset total books count.
	 */
	public void resetCurrentBooksCount();

	/**
	 * Reset the current search keyword
	 */
	public void resetSearchKeyword();

	/**
	 * Download the image shelf configuration file for the given id
	 */
	public void downloadImageShelfConfigFile(String id);

	/**
	 * Get the cover for the given id
	 */
	public CoverAd getCoverColl(String id);

	/**
	 * Get the connection id
	 */
	public String getConnectionId();

	/**
	 * Set the connection id
	 */
	public void setConnectionId(String connectionId);

	/**
	 * Get the item id
	 */
	public String getItemId();

	/**
	 * Set the item id
	 */
	public void setItemId(String itemId);

	/**
	 * Load the catalog page .
	 */
	public void loadCatalogPage(int offset, String keyword);
}

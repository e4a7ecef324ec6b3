package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.provider.SequenceContent;

import java.util.List;

public interface VideoViewInterface {

	/**
	 * @param body body
	 */
	void showFileNotFound(String body, String contentUrl,
			String fileNameWithExt);

	 /**
     * Adds the specified value if a list item is newly  downloaded.
     * @param bookId bookId
     */
    void  updateListItem(String bookId);

    /**
     * @param message message
     */
    void alertUnableMsg(String message);

    /**
     * @param progress progress
     * @param bookid bookid
     */
    void updateProgressCount(int progress,String bookid);

    /**
     * @param bookId bookId
     */
    void updateListItemAfterException(String bookId);

    /**
     * @param listitem listItem
     * @param contentId
     * @param updateString
     */
    void updateContentLength(String listitem, String contentId, String updateString);

    /**
     * @param listItem listItem
     * @return Sequence content
     */
    List<SequenceContent> getSequencetotalContentLength(String listItem);

    /**
     * stop download after network disconnect
     */
    void stopDownloadingAfterNetworkDisconnect();

    /**
     * no network msg
     */
    void noNetworkMsg();

    /**
     * free space left msg
     */
    void updateListAfterNoFreeSpace();

    /**
     * update list after cancel
     */
    void updateListAfterCancellation();

}

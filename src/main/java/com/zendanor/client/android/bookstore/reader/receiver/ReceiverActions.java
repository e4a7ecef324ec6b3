/*
 * Action strings that UpdateReceiver matches against each incoming intent with a case-sensitive
 * equals. Senders must use these exact values, including the mixed-case ones, or the broadcast is
 * ignored.
 */
package com.zendanor.client.android.bookstore.reader.receiver;

public class ReceiverActions {

    public final static String PROGRESS_UPDATE = "progress_update";
    public final static String SHOW_FILE_NOT_FOUND = "show_file_not_found";
    public final static String UPDATE_LIST_ITEM = "update_list_item";
    public final static String UPDATE_LIST_ITEM_AFTER_PAUSE = "update_List_Item_After_Pause";
    public final static String UPDATE_LIST_AFTER_EXCEPTION = "update_list_item_after_exception";
    public final static String STOP_DOWNLOADING_AFTER_NETWORK_DISCONNECT = "stop_Downloading_After_Network_Disconnect";
    public final static String UPDATE_CONTENT_LENGTH = "update_content_length";
    public final static String UPDATE_LIST_AFTER_NO_FREE_SPACE = "update_List_After_NoFreeSpace";

}

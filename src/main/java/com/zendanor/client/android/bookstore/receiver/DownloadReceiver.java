/*
 * Receives broadcasts that ask the bookstore to download a book or a catalog image, and turns each
 * one into an entry in a download basket held by the BookstoreClient singleton. Actions are
 * compared case-insensitively. Book requests carry a serialized CatalogItem, and image requests
 * carry a book id, an image URL and an image type. Any other action is only logged.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Logger.isDebugLevel()){
			Logger.debug(getClass(), "onReceive() :-  action ="+intent.getAction());
		}
		if("com.zendanor.aha.android.bookstore.downloadbook".equalsIgnoreCase(intent.getAction())){
			// The intent must carry extras, because getExtras is dereferenced directly; the
			// "book.id" extra holds the whole CatalogItem, not just an id.
			CatalogItem catalogItem=(CatalogItem)intent.getExtras().getSerializable("book.id");
			if(Logger.isDebugLevel()){
				Logger.debug(getClass(), "Adding to book downlaod basket :-"+catalogItem.getName());
			}
			BookstoreClient.getInstance(context).addToDownloadBasket(catalogItem);
		}else if("com.zendanor.aha.android.bookstore.downloadimage".equalsIgnoreCase(intent.getAction())){
			String bookId=intent.getExtras().getString("download.book.id");
			String downloadUrl=intent.getExtras().getString("catalog.image.url");
			// A missing type defaults to -1, which fails the positive check below, so the request
			// is dropped rather than queued.
			int imageType=intent.getExtras().getInt("catalog.image.type", -1);
			Logger.debug(getClass(), "download url is " +downloadUrl);
			Logger.debug(getClass(), "image type  is " +imageType);
			Logger.debug(getClass(), "bookId   is " +bookId);
			if(bookId!=null && downloadUrl!=null && imageType >0 ){
				if(Logger.isDebugLevel()){
					Logger.debug(getClass(), "Adding to image downlaod basket :-"+bookId);
				}
				ImageDownloadTask task= new ImageDownloadTask(bookId,imageType,downloadUrl);
				BookstoreClient.getInstance(context).addToImageDownloadBasket(task);
			}
		}
		else{
			if(Logger.isDebugLevel()){
				Logger.debug(getClass(), "Ignoring Intent :-  unknown action ");
			}
		}

	}
}

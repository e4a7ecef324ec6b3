/*
 * Orders selection items by creation date, earliest first. If either date is null, the pair counts
 * as equal.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.Comparator;

public class EpubDateComparator implements Comparator<EpubSelectionItem>{

	@Override
	public int compare(EpubSelectionItem itmFrm, EpubSelectionItem itmTo) {
		if(itmFrm.getSelectionCreationDate()!=null && itmTo.getSelectionCreationDate()!=null)
		return itmFrm.getSelectionCreationDate().compareTo(itmTo.getSelectionCreationDate());
		else
		return 0;
	}
	

}

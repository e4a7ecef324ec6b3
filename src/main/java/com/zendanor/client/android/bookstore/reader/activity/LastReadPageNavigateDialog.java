/*
 * Confirmation dialog that offers to jump to the last synced reading position. The constructor
 * fetches that position for the current shelf item. Pressing OK builds bookmark-style navigation
 * parameters and passes them to the EPUBReader, which also serves as the selection listener. The
 * context must be an EPUBReader because the constructor casts it to one.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.HashMap;

public class LastReadPageNavigateDialog extends DialogFragment  implements
EpubSelectionListener {

	private boolean isDialogShown = false;
	private Context mContext;
	private EPUBReader reader;
	private EPUBManager manager;
	public EpubSelectionListener mEpubSelectionListener;
	private EpubSelectionItem item;

	public boolean isDialogShown() {
		return isDialogShown;
	}

	/**
	 * Stores the click time in the fragment's arguments under the key "num".
	 */
	public static LastReadPageNavigateDialog newInstance(
			Context mSelectionContext, int mHighlightClickTime) {
		LastReadPageNavigateDialog lastRead = new LastReadPageNavigateDialog(
				mSelectionContext);
		Bundle args = new Bundle();
		args.putInt("num", mHighlightClickTime);

		lastRead.setArguments(args);
		return lastRead;
	}

	public void setDialogShown(boolean isDialogShown) {
		this.isDialogShown = isDialogShown;
	}

	/**
	 * The last sync page is read only here, so OK later navigates to the position known when the
	 * dialog was built.
	 */
	public LastReadPageNavigateDialog(Context mContext) {
		this.mContext = mContext;
		reader = (EPUBReader) mContext;
		this.mEpubSelectionListener = reader;
		manager = reader.manager;
		item = manager.getLastSyncPage(manager.getShelfItem().getId());
	}
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(R.string.last_read_string).setCancelable(false)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onClickOk();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// The alert is shown right away, and isDialogShown is set to true before the fragment
		// returns it.
		AlertDialog alert = builder.create();
		alert.show();
		isDialogShown = true;
		return alert;
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Deletion and table-of-contents events are ignored; only onNavigate is forwarded to the
	 * reader.
	 */
	@Override
	public void onDelete(EpubSelectionItem item, int selectedEpubItem,
			String textRange) {

	}

	@Override
	public void onNavigateTOC(TOCItem item) {

	}

	@Override
	public void onNavigate(HashMap<String, String> data) {
		if (mEpubSelectionListener != null) {
			mEpubSelectionListener.onNavigate(data);
		}
	}

	/**
	 * Does nothing when no last sync page exists. Otherwise it sends a bookmark selection type
	 * together with the saved item's selection range and OPF id.
	 */
	private void onClickOk() {
		if (item != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("selectionType", Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
			params.put("selectionPercentage", item.getSelectionRange());
			params.put("opfId", item.getOpfId());
			onNavigate(params);
		}
	}

	private void onClickCancel() {
		dismiss();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}
}

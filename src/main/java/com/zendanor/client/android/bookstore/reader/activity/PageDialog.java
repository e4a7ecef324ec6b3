/*
 * Base for a dialog that tracks reading position with a seek bar and receives page-count progress.
 * PageCountHandler.registerListener stores itself here through setPageCountHandler. Subclasses
 * supply the seek bar setup and refresh, and the background updates.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

public abstract class PageDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnShowListener, DialogInterface.OnCancelListener, PageCountUpdateListener {

    public PageCountHandler mPageCountHadler;

    public PageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setPageCountHandler(PageCountHandler mPageCountHandler) {
        mPageCountHadler = mPageCountHandler;
    }

    public abstract void initSeekBar();

    public abstract void updateSeekBar();

    public abstract void updateBackground(int background);
}

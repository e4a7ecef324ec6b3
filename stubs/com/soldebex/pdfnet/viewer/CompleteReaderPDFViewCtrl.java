// Stand-in for the commercial PDF SDK's page view (com.soldebex.pdfnet.viewer.CompleteReaderPDFViewCtrl):
// the SDK's renderer can't be had here. It holds the open document and its current page and
// draws a plain page with the page number; child views (e.g. flashing boxes) fill it.
package com.soldebex.pdfnet.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;

public class CompleteReaderPDFViewCtrl extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    private PDFDoc mDoc;
    private int mPageCount;
    private int mCurrentPage;
    private OnPageChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompleteReaderPDFViewCtrl(Context context) {
        this(context, null);
    }

    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Shows the document from its first page. */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        mDoc = doc;
        mPageCount = doc.getPageCount();
        mCurrentPage = mPageCount > 0 ? 1 : 0;
        invalidate();
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Goes to a 1-based page; false (and no change) outside the document. */
    public boolean setCurrentPage(int page) {
        if (mDoc == null || page < 1 || page > mPageCount) {
            return false;
        }
        mCurrentPage = page;
        invalidate();
        if (mListener != null) {
            mListener.onPageChanged(page);
        }
        return true;
    }

    public boolean gotoNextPage() {
        return setCurrentPage(mCurrentPage + 1);
    }

    public boolean gotoPreviousPage() {
        return setCurrentPage(mCurrentPage - 1);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int margin = getWidth() / 12;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getWidth() / 12f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mCurrentPage + " / " + mPageCount, getWidth() / 2f, getHeight() / 2f, mPaint);
    }
}

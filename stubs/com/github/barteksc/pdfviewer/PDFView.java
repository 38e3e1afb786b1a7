// Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer.PDFView 2.x), which no
// registry here serves. It opens the named asset (a missing or empty one is reported as a load
// error in the log and the view stays blank, as a failed load does) and shows the page area as a
// plain white sheet with the document name; it renders no PDF.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDocument;
    private int mPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** One page is shown and nothing scrolls, so the direction changes nothing here. */
    public void setSwipeVertical(boolean swipeVertical) {
    }

    /** The asset shown after load(), or null before. */
    public String getDocument() {
        return mDocument;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDocument == null) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(mDocument + " – page " + (mPage + 1), getPaddingLeft() + 16, getPaddingTop() + 16 - mPaint.ascent(), mPaint);
    }

    public class Configurator {
        private final String mAssetName;
        private int mDefaultPage;

        private Configurator(String assetName) {
            mAssetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public void load() {
            try (InputStream in = getContext().getAssets().open(mAssetName)) {
                if (in.read() < 0) {
                    throw new IOException("empty document " + mAssetName);
                }
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
                mDocument = null;
                invalidate();
                return;
            }
            mDocument = mAssetName;
            mPage = mDefaultPage;
            invalidate();
        }
    }
}

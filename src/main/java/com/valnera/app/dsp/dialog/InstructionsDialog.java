/*
 * Shows the bundled user instructions PDF in a full-screen, transparent-background alert dialog
 * with a back button that dismisses it. The layout is inflated and the PDF is loaded in the
 * constructor; onCreate then installs that view and sizes the window.
 */
package com.valnera.app.dsp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.github.barteksc.pdfviewer.PDFView;
import com.valnera.app.dsp.R;
import com.valnera.widget.UIImageView;

import java.util.Locale;

public class InstructionsDialog extends AlertDialog {

    private final View mRootView;
    private final PDFView mPDFView;

    public InstructionsDialog(@NonNull Context context) {
        super(context);
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_instructions, null);
        UIImageView uiv_back = mRootView.findViewById(R.id.uiv_back);
        uiv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPDFView = mRootView.findViewById(R.id.web_view);
        // A default locale whose language is "zh" loads the Chinese manual; every other language
        // gets the English one.
        boolean isZh = Locale.getDefault().getLanguage().toLowerCase().equals("zh");
        if (isZh)
            mPDFView.fromAsset("instructions_zh.pdf").defaultPage(0).load();
        else
            mPDFView.fromAsset("instructions_en.pdf").defaultPage(0).load();
        // Pages scroll vertically in portrait and horizontally in landscape, as read from the
        // orientation when the dialog is built.
        mPDFView.setSwipeVertical(getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view was inflated with no parent in the constructor, so it is attached only here.
        setContentView(mRootView);

        Window window = getWindow();
        if (window != null) {
            // Hardware acceleration is enabled for the window and the background is made
            // transparent, so only the inflated layout is visible across the whole screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}

/*
 * Displays the PDF bundled in the app assets under the name passed to fromAsset, loading it into
 * the layout's PDFView as soon as the screen is created.
 */
package com.syvolor.activities.global_activities;

import android.os.Bundle;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;
import com.github.barteksc.pdfviewer.PDFView;

public class ReadPdfActivity extends BaseActivity{
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_read_pdf);
        pdfView = findViewById(R.id.activityReadPfView);
        pdfView.fromAsset("upustvo.pdf").load();
    }
}

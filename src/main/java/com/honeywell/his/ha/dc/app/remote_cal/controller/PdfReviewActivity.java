/*
 * Shows a PDF from the file path in the "PDF_FILEPATH" extra and hides the yes and no buttons.
 * onNavigationClick finishes with result code 20000 and a "result" extra.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.barteksc.pdfviewer.PDFView;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;

import java.io.File;

public class PdfReviewActivity extends BaseActivity {
    private PDFView pdfView;
    private String filePath = "";

    private void readFilePath(Intent intent) {
        this.filePath = intent.getStringExtra("PDF_FILEPATH");
    }

    private void showPdf() {
        // A missing or empty path leaves the viewer without a document.
        if (this.filePath != null && this.filePath.length() > 0) {
            this.pdfView.fromFile(new File(this.filePath)).load();
        }
    }

    @Override
    public void onNavigationClick() {
        Intent intent = new Intent();
        intent.putExtra("result", "result");
        // The caller can tell this return apart by the result code 20000.
        setResult(20000, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_rc_report_pdf);
        setupToolbar(getString(R.string.rc_calibration_report_title), getResources().getColor(R.color.base_green), R.mipmap.back);
        this.toolbar.setNavigationOnClickListener(PdfReviewClickListener.INSTANCE);
        this.pdfView = (PDFView) findViewById(R.id.pdfView);
        ((Button) findViewById(R.id.btn_yes)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_no)).setVisibility(View.GONE);
        AppManager.getInstance(this).getAuthManager();
        readFilePath(getIntent());
        showPdf();
    }
}

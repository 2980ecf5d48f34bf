/*
 * Displays a PDF whose address arrives in the pdfUrl intent extra. It loads an online document
 * viewer page in a WebView and passes that address as the page's url parameter. onCreate enables
 * zoom and JavaScript, then pdfOpen sets the client and loads the page.
 */
package daldatix.khataforbusiness.acticvity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import daldatix.khataforbusiness.R;

public class PdfViewerActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        webView = findViewById(R.id.pdf_web_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.report_pdf_view));
        }

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setJavaScriptEnabled(true);
        Log.d("pdfReportUrl",""+getIntent().getStringExtra("pdfUrl"));

        pdfOpen(getIntent().getStringExtra("pdfUrl"));
    }

    private void pdfOpen(String url){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new Callback());

        String s = "https://docs.google.com/gview?embedded=true&url=";
        // Uri.encode escapes the PDF address so its own ? and & characters stay inside the url
        // parameter instead of splitting the viewer's query.
        url = s+Uri.encode(url);
        webView.loadUrl(url);
    }
    public class Callback extends WebViewClient {
        /**
         * Returning false keeps every followed link inside this WebView instead of handing it to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

}

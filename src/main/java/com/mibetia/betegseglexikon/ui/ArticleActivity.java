package com.mibetia.betegseglexikon.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.utils.ShareUtils;
import com.mibetia.betegseglexikon.utils.ViewUtils;

/**
 * Shows an article of the portal in a web view and records it as read.
 */
public class ArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("article_title"));
        ViewUtils.setTypeface(title, Typefaces.Bold);

        // Stored in the absolute form the refresh service compares against.
        String url = ShareUtils.getAbsoluteUrl(getIntent().getStringExtra("article_url"));
        ApplicationPreferences.addReadArticleUrl(url);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}

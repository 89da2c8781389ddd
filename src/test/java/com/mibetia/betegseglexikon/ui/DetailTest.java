/*
 * Tests of the sickness detail screen, the article screen and sharing. openAsthma waits for the
 * data, then builds DetailActivity for sickness id 1. The first test reads the screen's texts and
 * images, the content advert, and the related-article rows and inline link, which open
 * ArticleActivity with the same URL. The other tests check that ArticleActivity expands a relative
 * URL, loads it and stores it as read, and that sharing wraps a send intent in a chooser.
 */
package com.mibetia.betegseglexikon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.BetlexImage;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;

import hu.dravatec.om.ctsadvertismentview.fragment.AdsFragment;
import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailTest extends AppTestCase {

    private DetailActivity openAsthma() throws Exception {
        awaitCount(ViewModelCache.SICKNESS_VIEW_MODEL, 8);
        // newInstance receives the loaded item, so this call has to wait for the data above.
        return Robolectric.buildActivity(DetailActivity.class, DetailActivity.newInstance(SicknessViewModel.getItem("1"))).setup().get();
    }

    @Test
    public void detailPageShowsTheSicknessAndOpensItsArticles() throws Exception {
        DetailActivity detail = openAsthma();
        assertEquals("Asztma", text(detail, R.id.title));
        // AppHost.texts ends each view's text with a newline, which is why the headings are
        // matched as "Mi az asztma?\n" and "Kezelés\n".
        String page = AppHost.texts(detail.findViewById(R.id.paragraphs));
        assertTrue(page.startsWith("Mi az asztma?\n"));
        assertTrue(page.contains("Kezelés\n"));
        assertEquals("Forrás: Betegséglexikon szerkesztősége, 2023", text(detail, R.id.source));
        assertEquals("Szerző: Dr. Kovács Éva", text(detail, R.id.author));
        assertEquals("Lektor: Dr. Szabó Gábor", text(detail, R.id.lector));
        // The tags are filled in later than the other fields, so the test polls for them.
        AppHost.await(() -> text(detail, R.id.tags).equals("Címkék: Allergia, Krónikus betegség"));

        // Two images; the one with no URL shows the placeholder.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.images);
        assertEquals(2, pager.getAdapter().getCount());
        // Moving to page 1 and waiting for two children makes sure both image views exist before
        // they are inspected.
        pager.setCurrentItem(1);
        AppHost.await(() -> pager.getChildCount() == 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i);
            // Each image view carries its BetlexImage under tag_data. The placeholder page is
            // found by image id rather than by child index.
            if ("102".equals(((BetlexImage) image.getTag(R.id.tag_data)).id)) {
                assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }

        // The content advert.
        AdsFragment advert = (AdsFragment) detail.getSupportFragmentManager().findFragmentById(R.id.advert_container);
        CtsAdView adView = (CtsAdView) advert.getView().findViewById(R.id.ctsAd);
        // The detail screen's advert uses the default zone with the content010 position, not the
        // list position.
        assertTrue(shadowOf(adView).getLastLoadedUrl().contains("?ctsZone=hazipatika-app-betlex/default&ctsPosition=content010-android&"));

        // The related articles, by title; a tap opens one.
        LinearLayout articles = (LinearLayout) detail.findViewById(R.id.articles);
        // The related articles arrive asynchronously, and two rows are expected.
        AppHost.await(() -> articles.getChildCount() == 2);
        assertEquals("Allergiás asztma és ekcéma gyerekeknél\nAsztma tavasszal\n", AppHost.texts(articles));
        // Child 1 is the second row, "Asztma tavasszal". Its started intent carries the full
        // portal URL.
        articles.getChildAt(1).performClick();
        Intent article = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://www.health-portal.example/cikkek/asztma-tavasszal", article.getStringExtra("article_url"));

        // So does the link in a paragraph.
        TextView paragraph = (TextView) ((LinearLayout) detail.findViewById(R.id.paragraphs)).getChildAt(3);
        LinkSpan[] links = ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), LinkSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(paragraph);
        Intent linked = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals(article.getStringExtra("article_url"), linked.getStringExtra("article_url"));
    }

    @Test
    public void articleScreenLoadsTheArticleAndRecordsItAsRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
        intent.putExtra("article_title", "Asztma tavasszal");
        // The URL is relative. The asserts below show it is expanded to the portal address both
        // for loading and for the read record.
        intent.putExtra("article_url", "/cikkek/asztma-tavasszal");
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();

        assertEquals("Asztma tavasszal", text(activity, R.id.title));
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://www.health-portal.example/cikkek/asztma-tavasszal", shadowOf(web).getLastLoadedUrl());
        // NoticesTest relies on this stored URL to skip an article that was already read.
        assertTrue(ApplicationPreferences.getReadArticleUrls().contains("http://www.health-portal.example/cikkek/asztma-tavasszal"));
    }

    @Test
    public void shareSendsTheTitleAndThePortalLinkThroughTheChooser() throws Exception {
        DetailActivity detail = openAsthma();
        detail.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The send intent is nested in a chooser with its own title rather than started directly.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Megosztás ezzel:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Asztma", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the sickness's portal page, ending in its id, 1.
        assertEquals("http://www.health-portal.example/betegsegek_a_z/asztma/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

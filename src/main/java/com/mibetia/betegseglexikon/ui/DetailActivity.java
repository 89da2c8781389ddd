/*
 * Shows one sickness, passed in the intent as a serialized BetlexItem. onCreate fills the texts,
 * images and bookmark label from the item at once, then starts two tasks whose answers reach
 * handleMessage through a Handler. Related articles go through the shared articles view model,
 * whose observer redraws their list, while tag titles are matched against the item's tag ids and
 * written directly. The bookmark button toggles the item in the shared bookmarks model and
 * relabels itself.
 */
package com.mibetia.betegseglexikon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.async.responses.ArticlesResponse;
import com.mibetia.betegseglexikon.async.responses.TagsResponse;
import com.mibetia.betegseglexikon.async.tasks.ArticlesTask;
import com.mibetia.betegseglexikon.async.tasks.TagsTask;
import com.mibetia.betegseglexikon.data.BetlexArticle;
import com.mibetia.betegseglexikon.data.BetlexImage;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexParagraph;
import com.mibetia.betegseglexikon.data.BetlexTag;
import com.mibetia.betegseglexikon.data.models.ArticlesViewModel;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.utils.AdvertManager;
import com.mibetia.betegseglexikon.utils.ShareUtils;
import com.mibetia.betegseglexikon.utils.Utils;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import hu.dravatec.om.ctsadvertismentview.fragment.AdsFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Detail page of one sickness: its texts, images, tags, a content advert and its related
 * articles, with bookmark and share controls.
 */
public class DetailActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Prefixing the class name keeps this extra key apart from other keys in the intent.
     */
    private static final String EXTRA_ITEM = DetailActivity.class.getName() + "::Item";

    /**
     * Built on the application context, so callers need no context of their own.
     */
    public static Intent newInstance(BetlexItem item) {
        Intent intent = new Intent(Application.getContext(), DetailActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        return intent;
    }

    private BetlexItem mItem;
    private BookmarksViewModel mBookmarks;
    private ArticlesViewModel mArticles;
    private Button mBookmarkButton;

    private Observer mArticlesObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            showArticles();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mItem = (BetlexItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        mBookmarks = (BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL);
        mArticles = (ArticlesViewModel) ViewModelCache.getViewModel(ViewModelCache.ARTICLES_VIEW_MODEL);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mItem.title);
        ViewUtils.setTypeface(title, Typefaces.Bold);

        mBookmarkButton = (Button) findViewById(R.id.bookmark_button);
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from remove is taken to mean the item was not bookmarked, so it
                // is added instead; one tap toggles the state.
                if (!mBookmarks.remove(mItem)) {
                    mBookmarks.add(mItem);
                }
                // Other observers of the shared model, such as the bookmarks tab's list, redraw on
                // this notification.
                mBookmarks.notifyDataSetChanged();
                showBookmark();
            }
        });
        // Labels the button for the current state before any tap.
        showBookmark();

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareItem(mItem);
            }
        });

        showParagraphs();
        showImages();
        showText(R.id.source, R.string.source, mItem.source);
        showText(R.id.author, R.string.author, mItem.author);
        showText(R.id.lector, R.string.lector, mItem.lector);

        // On recreation the fragment manager restores the advert fragment itself, so adding it
        // again would place a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.advert_container, AdsFragment.newInstance(
                            AdvertManager.CTS_SITE + "/" + AdvertManager.CTS_ZONE_DEFAULT, AdvertManager.CTS_POSITION_CONTENT))
                    .commit();
        }

        // Registered before clearing the model and starting the tasks, so the notification that
        // follows the articles answer redraws this page.
        mArticles.addObserver(mArticlesObserver);
        mArticles.invalidate();
        // The Handler is made on the main thread in onCreate, so the tasks' messages are handled
        // there and may touch views.
        Handler handler = new Handler(this);
        new ArticlesTask(handler, 0, mItem.id).start();
        new TagsTask(handler, 0).start();
    }

    @Override
    protected void onDestroy() {
        // The articles model is shared, so the observer must go, or notifications would keep
        // reaching this finished activity.
        mArticles.deleteObserver(mArticlesObserver);
        super.onDestroy();
    }

    /**
     * Takes the related articles and the tags; failures leave their part empty.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj holds one response; its type tells which task answered. A response reporting an
        // error, of either kind, changes nothing.
        if (msg.obj instanceof ArticlesResponse && ((ArticlesResponse) msg.obj).noError()) {
            // Clearing first replaces any articles shown before, and one notify after the loop
            // redraws once.
            mArticles.clear();
            for (BetlexArticle article : ((ArticlesResponse) msg.obj).articles) {
                mArticles.add(article);
            }
            mArticles.notifyDataSetChanged();
        } else if (msg.obj instanceof TagsResponse && ((TagsResponse) msg.obj).noError()) {
            ArrayList<String> titles = new ArrayList<>();
            for (BetlexTag tag : ((TagsResponse) msg.obj).tags) {
                // Keeps only the tags this item lists, in the order of the answer. For item tags
                // "3" and "7" and answer tags 3, 5, 7, the titles of 3 and 7 are shown.
                if (mItem.tags.contains(tag.id)) {
                    titles.add(tag.title);
                }
            }
            // With no match the joined text is empty, and showText hides the line.
            showText(R.id.tags, R.string.tags, TextUtils.join(", ", titles));
        }
        return true;
    }

    private void showBookmark() {
        mBookmarkButton.setText(mBookmarks.contains(mItem) ? R.string.bookmark_remove : R.string.bookmark_add);
    }

    private void showParagraphs() {
        LinearLayout container = (LinearLayout) findViewById(R.id.paragraphs);
        for (BetlexParagraph paragraph : mItem.paragraphs) {
            TextView title = new TextView(this);
            title.setText(paragraph.title);
            ViewUtils.setTypeface(title, Typefaces.Bold);
            container.addView(title);

            TextView text = new TextView(this);
            // A null description is read as empty HTML text.
            Spannable description = (Spannable) Html.fromHtml(paragraph.description == null ? "" : paragraph.description);
            ViewUtils.fixUrlSpans(description);
            text.setText(description);
            // Makes the links in the HTML respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            ViewUtils.setTypeface(text, Typefaces.Book);
            container.addView(text);
        }
    }

    private void showImages() {
        ViewPager pager = (ViewPager) findViewById(R.id.images);
        // With no images the pager is hidden and never gets an adapter.
        if (mItem.images.isEmpty()) {
            pager.setVisibility(View.GONE);
            return;
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        for (BetlexImage image : mItem.images) {
            adapter.add(image);
        }
        pager.setAdapter(adapter);
    }

    private void showArticles() {
        LinearLayout container = (LinearLayout) findViewById(R.id.articles);
        // Rows are rebuilt from scratch on each notification, so repeated answers do not pile up
        // rows.
        container.removeAllViews();
        for (int i = 0; i < mArticles.getCount(); i++) {
            // final so the click listener captures this row's own article.
            final BetlexArticle article = mArticles.getItem(i);
            TextView view = new TextView(this);
            view.setPadding(0, Utils.getDip(8), 0, Utils.getDip(8));
            view.setTextColor(Application.getStaticColor(R.color.primary));
            view.setText(article.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.openLink(DetailActivity.this, article.link);
                }
            });
            container.addView(view);
        }
    }

    /**
     * Empty values hide their line.
     */
    private void showText(int viewId, int formatId, String value) {
        TextView view = (TextView) findViewById(viewId);
        // The text is set even when the line is hidden.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setText(getString(formatId, value));
    }
}

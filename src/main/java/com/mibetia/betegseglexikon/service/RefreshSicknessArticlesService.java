/*
 * Fetches fresh sickness articles and posts one system notification per unseen article that
 * belongs to a bookmarked sickness. onHandleIntent runs the request synchronously on the
 * IntentService worker thread and hands the reply to handleResponse. handleResponse filters out
 * read and already-notified URLs and groups bookmarked sickness titles by article id. It records
 * each URL as notified before sendNotification shows it. Nothing happens while the notification
 * preference is off.
 */
package com.mibetia.betegseglexikon.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.async.callables.SicknessesArticlesCallable;
import com.mibetia.betegseglexikon.async.responses.SicknessesArticlesResponse;
import com.mibetia.betegseglexikon.async.tasks.AbstractTask;
import com.mibetia.betegseglexikon.data.ApplicationPreferences;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSicknessArticle;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.ui.ArticleActivity;
import com.mibetia.betegseglexikon.utils.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RefreshSicknessArticlesService extends IntentService {
    public static final String TAG = "RSicknessArticlesSrvc";

    public RefreshSicknessArticlesService() {
        super("RefreshSicknessArticlesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ApplicationPreferences.isNotifySicknessArticles()) {
            return;
        }

        final AbstractTask.Entity params = new AbstractTask.Entity();
        params.url = "http://www.health-portal.example/betlex_api?action=getFreshArticles";

        final SicknessesArticlesCallable callable = new SicknessesArticlesCallable(params);

        try {
            // Any exception from the request or from handling is only printed, so a failed run
            // sends no notifications and the service still ends normally.
            handleResponse(callable.call());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, String sicknessNames, String articleTitle, String articleUrl, int notificationId) {
        final int icon = getNotificationIcon();

        Intent betlexIntent = new Intent(context, ArticleActivity.class);
        betlexIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        betlexIntent.putExtra("article_title", articleTitle);
        betlexIntent.putExtra("article_url", articleUrl);

        Log.i(TAG, "Notify: " + articleTitle + "(" + articleUrl + ")");

        // The article id is used both as request code and as notification id, so each article gets
        // its own PendingIntent. FLAG_CANCEL_CURRENT replaces an older intent for the same id with
        // the fresh extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, betlexIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(articleTitle)
                .setContentText("Új cikk " + sicknessNames + " témában")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    private int getNotificationIcon() {
        // Lollipop and later get the white drawable as small icon. Earlier versions reuse the
        // launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_launcher_white : R.mipmap.ic_launcher;
    }

    public boolean handleResponse(SicknessesArticlesResponse response) {
        Log.i(TAG, "Number of aticles: " + response.articles.size());

        if (response.noError()) {
            // Both sets are read once per call. Duplicate article ids within one response are
            // merged through articlesById instead.
            Set<String> readArticles = ApplicationPreferences.getReadArticleUrls();

            Set<String> alreadyNotified = ApplicationPreferences.getSicknessArticlesNotifiedUrls();
            BookmarksViewModel bookmarks = (BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL);
            ArrayList<Integer> bookmarkedSicknessIds = new ArrayList<>();
            HashMap<Integer, String> bookmarkedSicknessTitles = new HashMap<>();
            HashMap<Integer, ArrayList<String>> sicknessNamesByArticle = new HashMap<>();
            HashMap<Integer, BetlexSicknessArticle> articlesById = new HashMap<>();

            // Bookmark ids are parsed to Integer so they can key the title map and match each
            // article's sickness id.
            for (BetlexItem item : bookmarks.getItems()) {
                Log.i(TAG, item.id + " " + item.toString());
                bookmarkedSicknessIds.add(Integer.valueOf(item.id));
                bookmarkedSicknessTitles.put(Integer.valueOf(item.id), item.title);
            }

            for (BetlexSicknessArticle article : response.articles) {
                // URLs are compared in absolute form, the same form that is stored as notified
                // below.
                String url = ShareUtils.getAbsoluteUrl(article.link);

                if (alreadyNotified.contains(url)) {
                    continue;
                }

                if (readArticles.contains(url)) {
                    continue;
                }

                // One article can arrive several times, once per sickness it belongs to. These ids
                // merge those rows.
                final Integer articleId = Integer.valueOf(article.id);
                final Integer sicknessId = Integer.valueOf(article.sicknessId);

                if (bookmarkedSicknessTitles.containsKey(sicknessId)) {
                    if (!sicknessNamesByArticle.containsKey(articleId)) {
                        sicknessNamesByArticle.put(articleId, new ArrayList<String>());
                    }
                    // Example: article 7 listed under bookmarked sicknesses 3 "Flu" and 5 "Cold"
                    // ends with names [Flu, Cold] and one stored article.
                    sicknessNamesByArticle.get(articleId).add(bookmarkedSicknessTitles.get(sicknessId));

                    if (!articlesById.containsKey(articleId)) {
                        // Only the first row for an article is kept. Later rows add just their
                        // sickness name.
                        articlesById.put(articleId, article);
                    }
                }
                else {
                    Log.i(TAG, "Sickness not bookmarked #" + article.sicknessId + " " + SicknessViewModel.getItem(article.sicknessId));
                }
            }

            for (Map.Entry<Integer, BetlexSicknessArticle> e : articlesById.entrySet()) {
                // Never null or empty here, because an article enters articlesById only in the
                // same branch that adds a name for it.
                ArrayList<String> names = sicknessNamesByArticle.get(e.getKey());
                StringBuilder builder = new StringBuilder();

                for (String name : names) {
                    builder.append(name).append(", ");
                }

                BetlexSicknessArticle article = e.getValue();

                // Drop the trailing ", " separator
                builder.replace(builder.length() - 2, builder.length(), "");
                // The URL is recorded as notified before the notification is sent, so the next
                // run's alreadyNotified check skips this article.
                ApplicationPreferences.addSicknessArticleNotifiedUrl(ShareUtils.getAbsoluteUrl(article.link));

                // In the example, the joined text "Flu, Cold, " becomes "Flu, Cold" and the
                // notification id is 7.
                sendNotification(Application.getContext(), builder.toString(), article.title, article.link, e.getKey());
            }
        }

        // The result is true whether or not the response carried an error.
        return true;
    }

}

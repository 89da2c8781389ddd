/*
 * Starts share and article-viewing activities. shareItem sends an item's title, plus a web link
 * built from that title and its id, through the system chooser. The openLink variants turn a
 * possibly site-relative link into an absolute URL and open it in ArticleActivity. Intents started
 * from the application context carry FLAG_ACTIVITY_NEW_TASK because that context is not an
 * activity.
 */
package com.mibetia.betegseglexikon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.ui.ArticleActivity;

public final class ShareUtils {

    private ShareUtils() {}

    public static void shareItem(BetlexItem item) {
        String title = Application.getStaticString(R.string.app_selector);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, item.title);
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        intent.putExtra(Intent.EXTRA_TEXT, generateLink(item.title, item.id));

        // The chooser wraps the send intent in a new intent, so the new-task flag is added again
        // to the chooser before it is started from the application context.
        intent = Intent.createChooser(intent, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    private static String generateLink(String title, String id) {
        // The path lower-cases the title, maps listed non-ASCII letters through StringUtils, turns
        // spaces into underscores, drops commas and parentheses, and appends "/" plus the id; e.g.
        // title "Foo (Bar), Baz" and id "42" give "foo_bar_baz/42".
        String result = StringUtils.convertNonAscii(title.toLowerCase());
        result = result.replace(" ", "_").replace(",", "")
                .replace("(", "").replace(")", "");
        result += "/" + id;

        return "http://www.health-portal.example/betegsegek_a_z/" + result;
    }

    public static void openLink(Context context, String link) {
        String absoluteUrl = getAbsoluteUrl(link);

        // A context that is not an activity cannot start an activity without a new task, so the
        // application-context overload is used instead.
        if (!(context instanceof Activity)) {
            openLink(absoluteUrl);
            return;
        }

        Intent intent = new Intent(context, ArticleActivity.class);
        // If an ArticleActivity already exists in the task, the activities above it are cleared
        // and it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("article_title", "");
        intent.putExtra("article_url", absoluteUrl);

        context.startActivity(intent);
    }

    public static void openLink(String link) {
        String absoluteUrl = getAbsoluteUrl(link);

        Intent intent = new Intent(Application.getContext(), ArticleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("article_title", "");
        intent.putExtra("article_url", absoluteUrl);

        Application.getContext().startActivity(intent);
    }

    public static String getAbsoluteUrl(String url) {
        // Only links starting with "/" get the site's base address prefixed; any other string is
        // returned unchanged, e.g. "/a/b" becomes the base address followed by "/a/b".
        if (url.startsWith("/")) {
            return "http://www.health-portal.example" + url;
        }
        return url;
    }
}

/*
 * Turns the portal's JSON answers into lists of data objects, each public method reading one array
 * and building one object per element. The private helpers array, string and strings absorb absent
 * keys, so a missing array yields an empty list and a missing or JSON-null field yields a null
 * field. The methods keep no state and can be called in any order.
 */
package com.mibetia.betegseglexikon.async;

import com.mibetia.betegseglexikon.data.BetlexArticle;
import com.mibetia.betegseglexikon.data.BetlexImage;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexParagraph;
import com.mibetia.betegseglexikon.data.BetlexSicknessArticle;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.BetlexTag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the portal's answers. Each list stands under one key of the answer object, and each field
 * under the name of the data class's field. A missing list gives an empty result.
 */
public final class BetlexParser {

    private BetlexParser() {}

    public static ArrayList<BetlexItem> parseItems(JSONObject json) {
        ArrayList<BetlexItem> result = new ArrayList<>();
        JSONArray array = array(json, "sicknesses");

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BetlexItem item = new BetlexItem();
            item.id = string(o, "id");
            item.title = string(o, "title");
            item.category = string(o, "category");
            item.source = string(o, "source");
            item.author = string(o, "author");
            item.lector = string(o, "lector");

            // Paragraphs keep the order of the JSON array and are appended to the item's own
            // paragraph list.
            JSONArray paragraphs = array(o, "paragraphs");
            for (int j = 0; j < paragraphs.length(); j++) {
                JSONObject p = paragraphs.optJSONObject(j);
                BetlexParagraph paragraph = new BetlexParagraph();
                paragraph.id = string(p, "id");
                paragraph.title = string(p, "title");
                paragraph.description = string(p, "description");
                paragraph.category = string(p, "category");
                item.paragraphs.add(paragraph);
            }

            // An image names its paragraph only by the paragraphId text; nothing here links it to
            // a BetlexParagraph object.
            JSONArray images = array(o, "images");
            for (int j = 0; j < images.length(); j++) {
                JSONObject m = images.optJSONObject(j);
                BetlexImage image = new BetlexImage();
                image.id = string(m, "id");
                image.url = string(m, "url");
                image.paragraphId = string(m, "paragraphId");
                image.description = string(m, "description");
                item.images.add(image);
            }

            // Tags and symptoms stay as id strings. Their titles come from parseTags and
            // parseSymptoms, which DetailActivity uses for tags by matching tag.id against these
            // ids.
            item.tags.addAll(strings(o, "tags"));
            item.symptoms.addAll(strings(o, "symptoms"));
            result.add(item);
        }

        return result;
    }

    public static ArrayList<BetlexSymptom> parseSymptoms(JSONObject json) {
        ArrayList<BetlexSymptom> result = new ArrayList<>();
        JSONArray array = array(json, "symptoms");

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BetlexSymptom symptom = new BetlexSymptom();
            symptom.id = string(o, "id");
            symptom.title = string(o, "title");
            result.add(symptom);
        }

        return result;
    }

    public static ArrayList<BetlexTag> parseTags(JSONObject json) {
        ArrayList<BetlexTag> result = new ArrayList<>();
        JSONArray array = array(json, "tags");

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BetlexTag tag = new BetlexTag();
            tag.id = string(o, "id");
            tag.title = string(o, "title");
            result.add(tag);
        }

        return result;
    }

    public static ArrayList<BetlexArticle> parseArticles(JSONObject json) {
        ArrayList<BetlexArticle> result = new ArrayList<>();
        JSONArray array = array(json, "articles");

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BetlexArticle article = new BetlexArticle();
            article.id = string(o, "id");
            article.title = string(o, "title");
            article.link = string(o, "link");
            result.add(article);
        }

        return result;
    }

    /**
     * Reads the same "articles" key and fields as parseArticles, plus sicknessId, so one answer
     * can be read either way.
     */
    public static ArrayList<BetlexSicknessArticle> parseSicknessArticles(JSONObject json) {
        ArrayList<BetlexSicknessArticle> result = new ArrayList<>();
        JSONArray array = array(json, "articles");

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BetlexSicknessArticle article = new BetlexSicknessArticle();
            article.id = string(o, "id");
            article.title = string(o, "title");
            article.link = string(o, "link");
            article.sicknessId = string(o, "sicknessId");
            result.add(article);
        }

        return result;
    }

    /**
     * optJSONArray gives null for an absent key or a value that is not an array. An empty array in
     * its place lets every caller loop without a null check.
     */
    private static JSONArray array(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /**
     * Numbers are read as text too, so an id of 12 gives "12". A missing field gives null.
     */
    private static String string(JSONObject json, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give null
        // here.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * optString gives an empty string for an element it cannot read and the text form of numbers,
     * so tags [3, 5] become "3" and "5".
     */
    private static ArrayList<String> strings(JSONObject json, String key) {
        ArrayList<String> result = new ArrayList<>();
        JSONArray array = array(json, key);
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }
}

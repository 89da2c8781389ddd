/*
 * Checks the JSON parser on small inline answers. Ids given as numbers or strings both come out as
 * strings. Missing or null fields leave nulls or empty lists. An answer without its expected array
 * gives an empty result.
 */
package com.mibetia.betegseglexikon.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.BetlexSicknessArticle;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class BetlexParserTest {

    @Test
    public void numericIdsAreReadAsTextAndMissingPartsStayEmpty() throws Exception {
        // Only id, title, symptoms and lector are given, so category, paragraphs, images and tags
        // show what absent keys become.
        ArrayList<BetlexItem> items = BetlexParser.parseItems(new JSONObject(
                "{\"sicknesses\": [{\"id\": 12, \"title\": \"Láz\", \"symptoms\": [3, \"4\"], \"lector\": null}]}"));
        assertEquals(1, items.size());
        BetlexItem item = items.get(0);
        assertEquals("12", item.id);
        assertEquals(Arrays.asList("3", "4"), item.symptoms);
        // A JSON null becomes a Java null, not the text "null".
        assertNull(item.lector);
        assertNull(item.category);
        assertTrue(item.paragraphs.isEmpty() && item.images.isEmpty() && item.tags.isEmpty());

        // An answer without its list gives nothing.
        assertTrue(BetlexParser.parseSymptoms(new JSONObject("{\"tags\": []}")).isEmpty());
    }

    @Test
    public void freshArticlesKeepTheSicknessTheyAreAbout() throws Exception {
        // The two articles share id, title and link, and both are kept, so the parser does not
        // drop duplicates by id.
        ArrayList<BetlexSicknessArticle> articles = BetlexParser.parseSicknessArticles(new JSONObject(
                "{\"articles\": [{\"id\": \"7\", \"title\": \"A\", \"link\": \"/a\", \"sicknessId\": \"1\"},"
                        + " {\"id\": \"7\", \"title\": \"A\", \"link\": \"/a\", \"sicknessId\": 6}]}"));
        assertEquals(2, articles.size());
        assertEquals("1", articles.get(0).sicknessId);
        assertEquals("6", articles.get(1).sicknessId);
        assertEquals("/a", articles.get(1).link);
    }
}

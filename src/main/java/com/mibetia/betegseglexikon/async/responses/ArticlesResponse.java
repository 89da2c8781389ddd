/*
 * Holds fetched articles; ArticlesCallable fills the list only after a successful parse.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.BetlexArticle;

import java.util.ArrayList;

public class ArticlesResponse extends BaseResponse {

    public ArrayList<BetlexArticle> articles = new ArrayList<BetlexArticle>();

}

/*
 * Holds fetched sickness articles; the list is filled only after the reply parsed successfully.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.BetlexSicknessArticle;

import java.util.ArrayList;

public class SicknessesArticlesResponse extends BaseResponse {

    public ArrayList<BetlexSicknessArticle> articles = new ArrayList<BetlexSicknessArticle>();

}

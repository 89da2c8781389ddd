/*
 * Holds the fetched sicknesses; SicknessesCallable leaves the list empty when error is set.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.BetlexItem;

import java.util.ArrayList;

public class SicknessesResponse extends BaseResponse {

    public ArrayList<BetlexItem> sicknesses = new ArrayList<BetlexItem>();

}

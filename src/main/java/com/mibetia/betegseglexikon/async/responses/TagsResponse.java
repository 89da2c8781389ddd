/*
 * Holds the fetched tags; TagsCallable leaves the list empty when error is set.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.BetlexTag;

import java.util.ArrayList;

public class TagsResponse extends BaseResponse {

    public ArrayList<BetlexTag> tags = new ArrayList<BetlexTag>();

}

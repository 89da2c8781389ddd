/*
 * Holds the fetched symptoms; SymptomsCallable leaves the list empty when error is set.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.BetlexSymptom;

import java.util.ArrayList;

public class SymptomsResponse extends BaseResponse {

    public ArrayList<BetlexSymptom> symptoms = new ArrayList<BetlexSymptom>();

}

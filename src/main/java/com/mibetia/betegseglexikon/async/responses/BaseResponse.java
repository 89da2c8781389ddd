/*
 * Common result carrier for all callables; a null error means the fetch and parse succeeded.
 */
package com.mibetia.betegseglexikon.async.responses;

import com.mibetia.betegseglexikon.data.errors.BaseError;

public class BaseResponse {

    public BaseError error;

    public boolean noError() {
        return error == null;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * Dereferences error, so call this only after hasError returns true.
     */
    public void displayError() {
        error.displayError();
    }

}

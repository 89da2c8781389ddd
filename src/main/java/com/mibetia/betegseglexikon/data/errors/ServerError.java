/*
 * Server error whose number, title and text are looked up from string resource ids, with a
 * server-specific drawable. Being a DisplayableError, it is shown through the error fragment. The
 * constructor copies the text into errorMsg so it matches getErrorText.
 */
package com.mibetia.betegseglexikon.data.errors;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;

/**
 * Represent a server error.
 */
public class ServerError extends DisplayableError {
    private static final long serialVersionUID = -5890176036892994498L;

    /**
     * Resolved once at class initialization and shared by all instances.
     */
    private static final String ERROR_NUMBER = Application.getStaticString(R.string.server_error_number);
    private static final String ERROR_TITLE = Application.getStaticString(R.string.server_error_title);
    private static final String ERROR_TEXT = Application.getStaticString(R.string.server_error_text);

    public ServerError() {
        super();
        this.errorMsg = ERROR_TEXT;
    }


    @Override
    public CharSequence getErrorNumber() {
        return ERROR_NUMBER;
    }

    @Override
    public CharSequence getErrorTitle() {
        return ERROR_TITLE;
    }

    @Override
    public CharSequence getErrorText() {
        return ERROR_TEXT;
    }

    @Override
    public int getErrorImage() {
        return R.drawable.ic_error_server;
    }
}

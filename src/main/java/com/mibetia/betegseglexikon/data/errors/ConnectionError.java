/*
 * Connection error whose number, title and text are looked up from string resource ids, with a
 * connection-specific drawable. It extends DisplayableError, so it is shown through the error
 * fragment rather than a toast. The constructor copies the text into errorMsg so the inherited
 * message matches getErrorText.
 */
package com.mibetia.betegseglexikon.data.errors;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;

/**
 * Represents a connection error.
 */
public class ConnectionError extends DisplayableError {
    private static final long serialVersionUID = -1480582457615455485L;

    /**
     * Static fields are resolved once, when the class is first initialized, and shared by every
     * instance.
     */
    private static final String ERROR_NUMBER = Application.getStaticString(R.string.connection_error_number);
    private static final String ERROR_TITLE = Application.getStaticString(R.string.connection_error_title);
    private static final String ERROR_TEXT = Application.getStaticString(R.string.connection_error_text);

    public ConnectionError() {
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
        return R.drawable.ic_error_connection;
    }
}

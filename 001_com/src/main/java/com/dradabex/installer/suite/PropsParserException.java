package com.dradabex.installer.suite;

import com.dradabex.util.DradabexException;

/**
 * The <code>Exception</code> thrown by the <code>PropsParser</code> when
 * an error occurs parsing the file.
 *
 * @see PropsParser
 */
public class PropsParserException extends DradabexException {
    /**
     * Creates a new exception with the specified message.
     *
     * @param message The message which describes the exception.
     */
    PropsParserException(String message) {
        super(message);
    }

    /**
     * Creates a new exception which is the result of another exception. Useful
     * when another unsuspected exception is thrown.
     *
     * @param ex The exception which caused this exception.
     */
    PropsParserException(Throwable ex) {
        super(ex);
    }
}

/*
 * Declares a checked exception whose four constructors hand any message and cause straight to
 * Exception.
 */
package com.dradabex.util;

/**
 * Exception class.
 */
public class DradabexException extends Exception {
    public DradabexException() {
        super();
    }

    public DradabexException(String message) {
        super(message);
    }

    public DradabexException(Throwable throwable) {
        super(throwable);
    }

    public DradabexException(String message, Throwable throwable) {
        super(message, throwable);
    }
}

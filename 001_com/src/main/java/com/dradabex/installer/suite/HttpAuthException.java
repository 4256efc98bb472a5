package com.dradabex.installer.suite;

import com.dradabex.util.DradabexException;

/**
 * A <code>DradabexException</code> that is thrown when an authentication error
 * occurs during an HTTP Basic Auth.
 */
public class HttpAuthException extends DradabexException {
}

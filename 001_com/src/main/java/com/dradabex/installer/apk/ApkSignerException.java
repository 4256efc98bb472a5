/*
 * Exception that only passes its message up to its superclass constructor.
 */
package com.dradabex.installer.apk;

import com.dradabex.util.DradabexException;

public class ApkSignerException extends DradabexException {

	public ApkSignerException(String message) {
		super(message);
	}

}

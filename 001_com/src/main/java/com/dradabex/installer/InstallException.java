/*
 * Failure type for install steps, offering message and cause constructors that pass through to
 * DradabexException.
 */
package com.dradabex.installer;

import com.dradabex.util.DradabexException;

public class InstallException extends DradabexException {

  public InstallException() {
    // Intentionally left blank!
  }

  public InstallException(String msg) {
    super(msg);
  }

  public InstallException(Throwable cause) {
    super(cause);
  }

  public InstallException(String msg, Throwable cause) {
    super(msg, cause);
  }
  
}

/*
 * InstallException subtype thrown when an install stops because of cancellation.
 */
package com.dradabex.installer;

public class InstallCanceledException extends InstallException {
  
  public InstallCanceledException() {
    // Intentionally left blank!
  }

  public InstallCanceledException(String msg) {
    super(msg);
  }

}

/*
 * Contract for install steps that can be interrupted while running.
 */
package com.dradabex.installer;

public interface Cancelable {
  
  void cancel();
  
}

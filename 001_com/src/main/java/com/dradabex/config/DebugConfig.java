/*
 * Fixed debug switches: assertions report enabled, logging reports disabled.
 */
package com.dradabex.config;

public class DebugConfig {
  
  public static boolean assertOn() {
    return true;
  }
  
  public static boolean logOn() {
    return false;
  }
  
}

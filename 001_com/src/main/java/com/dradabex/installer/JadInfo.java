package com.dradabex.installer;

/**
 * The suite's .jad: its file, URL and properties.
 */
public class JadInfo extends SuiteFileInfo {
  
}

package com.dradabex.installer;

/**
 * The suite's .jar: its file, URL and manifest properties.
 */
public class JarInfo extends SuiteFileInfo {
  
}

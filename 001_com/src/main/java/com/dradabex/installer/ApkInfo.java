/*
 * Mutable holder pairing an APK file with its manifest as an XML node tree; both stay null until
 * set.
 */
package com.dradabex.installer;

import com.dradabex.installer.apk.encoder.xml.XMLNode;

import java.io.File;

public class ApkInfo {
  
  /**
   * File extension used for APK files.
   */
  public final static String EXT = ".apk";
  
  private XMLNode manifest;
  private File file;
  
  public XMLNode getAmf() {
    return manifest;
  }
  
  public void setAmf(XMLNode manifest) {
    this.manifest = manifest;
  }
  
  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }
  
}

package com.dradabex.installer;

import java.io.File;
import java.util.Hashtable;

/**
 * A suite file (.jad or .jar): the local file, its URL and its properties; all stay null until set.
 */
class SuiteFileInfo {
  
  private File file;
  private String url;
  private Hashtable<String, String> props;
  
  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }
  
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
  
  public Hashtable<String, String> getProps() {
    return props;
  }

  public void setProps(Hashtable<String, String> props) {
    this.props = props;
  }
  
}

/*
 * Shared state passed through the install steps: each step reads what earlier steps stored and
 * writes its own results, such as props, app id, package, wrapper files and the dex file. The
 * constructor creates empty jad, jar and APK descriptors and the classes folder, so steps can rely
 * on those being non-null. Fields without defaults stay null until a step sets them.
 */
package com.dradabex.installer;

import com.dradabex.util.Log;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class InstallInfo {
  
  /**
   * Prefix of generated app packages, giving com.dradabex.id_<md5>.
   */
  public static final String BASE_PACKAGE = "com.dradabex";
  
  /**
   * Validated MIDlet props; null until the validation step stores them.
   */
  private Hashtable<String, String> props;
  private JadInfo jad;
  private JarInfo jar;
  private ApkInfo unsignedApk;
  private ApkInfo signedApk;
  /**
   * Files produced by wrapper generation; null before that step runs.
   */
  private Vector<File> wrappers;
  private File dexFile;
  private File libFolder = null;
  /**
   * Built as id_ plus an MD5 string of MIDlet name and vendor; appPackage puts BASE_PACKAGE and a
   * dot in front of it.
   */
  private String appId;
  private String appPackage;
  
  private File outFolder;
  private File tmpFolder;
  private File classesOutFolder;
  
  public InstallInfo(File outFolder, File tmpFolder) {
    this.jad = new JadInfo();
    this.jar = new JarInfo();
    this.unsignedApk = new ApkInfo();
    this.signedApk = new ApkInfo();
    this.outFolder = outFolder;
    this.tmpFolder = tmpFolder;
    // The classes folder is outFolder/classes; an existing folder is reused, and failure to create
    // it aborts construction with an unchecked exception.
    this.classesOutFolder = new File(outFolder.getPath() + File.separator + "classes");
    if (!classesOutFolder.exists() && !classesOutFolder.mkdir()) {
      if (Log.ON) Log.error("Failed to create classes output folder!");
      throw new RuntimeException();
    }
  }

  public void setPermissions(Vector<String> permissions) {
    // TODO Implement me...
  }

  public Vector<File> getWrappers() {
    return wrappers;
  }

  public void setWrappers(Vector<File> wrappers) {
    this.wrappers = wrappers;
  }

  public Hashtable<String, String> getProps() {
    return props;
  }
  
  public void setProps(Hashtable<String, String> props) {
    this.props = props;
  }
  
  public void setLibFolder(File libFolder) {
    this.libFolder = libFolder;
  }
  
  public File getLibFolder() {
    return this.libFolder;
  }
  
  public JadInfo getJadInfo() {
    return jad;
  }
  
  public JarInfo getJarInfo() {
    return jar;
  }
  
  public ApkInfo getUnsignedApkInfo() {
    return unsignedApk;
  }
  
  public ApkInfo getSignedApkInfo() {
    return signedApk;
  }
  
  public File getOutFolder() {
    return this.outFolder;
  }
  
  public File getClassesOutFolder() {
    return this.classesOutFolder;
  }
  
  public File getTmpFolder() {
    return this.tmpFolder;
  }
  
  public void setDexFile(File dexFile) {
    this.dexFile = dexFile;
  }
  
  public File getDexFile() {
    return this.dexFile;
  }
  
  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getAppId() {
    return appId;
  }
  
  public void setAppPackage(String appPackage) {
    this.appPackage = appPackage;
  }
  
  public String getAppPackage() {
    return appPackage;
  }
  
}

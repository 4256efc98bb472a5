/*
 * Install step that deletes everything under the install's temporary folder, read from the shared
 * InstallInfo when it runs.
 */
package com.dradabex.installer;

import com.dradabex.util.FileUtil;

public class CleanupStep implements InstallStep {
  
  private InstallInfo info;
  
  public CleanupStep(InstallInfo info) {
    this.info = info;
  }

  public void execute() throws InstallException {
    FileUtil.deleteAllFiles(info.getTmpFolder());
  }

}

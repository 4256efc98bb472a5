/*
 * Install step that counts the MIDlets declared in the validated props and stores the wrapper
 * files generated for that count in InstallInfo.
 */
package com.dradabex.installer;

import com.dradabex.installer.suite.WrapperGenerator;

public class GenerateWrapperStep implements InstallStep {
  
  private WrapperGenerator generator;
  private InstallInfo info;
  
  public GenerateWrapperStep(InstallInfo info) {
    this.info = info;
  }

  public void execute() throws InstallException {
    try {
      generator = new WrapperGenerator(info.getClassesOutFolder(), info.getTmpFolder());
      // Counts consecutive MIDlet-1, MIDlet-2, ... keys and stops at the first gap, so keys
      // MIDlet-1 and MIDlet-3 give a count of 1.
      int midletNum = 0;
      while (info.getProps().containsKey("MIDlet-" + (midletNum + 1))) {
        midletNum++;
      }
      info.setWrappers(generator.gen(midletNum));
    } catch (Exception e) {
      throw new InstallException(e); 
    }
  }

}

/*
 * One unit of install work; failures surface as InstallException.
 */
package com.dradabex.installer;

public interface InstallStep {
  
  void execute() throws InstallException;
  
}

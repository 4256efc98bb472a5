/*
 * Supplies install steps one by one and performs cleanup when asked.
 */
package com.dradabex.installer;

public interface InstallStepProvider {
  
  boolean hasNextStep();
  InstallStep getNextStep();
  void cleanup() throws InstallException;
  
}

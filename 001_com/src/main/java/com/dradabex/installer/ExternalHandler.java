package com.dradabex.installer;

/**
 * Callbacks toward the user side: waiting screen, status text and HTTP credentials.
 */
public interface ExternalHandler {
  
  void displayWaitingScreen();
  void updateMessage(String message);
  /**
   * Asks the user for HTTP credentials; null when none are given.
   */
  HttpAuth requestHttpAuth();
  
}

package com.dradabex.installer;

/**
 * HTTP credentials that ExternalHandler.requestHttpAuth hands back; InitialStep retries a download
 * with them.
 */
public class HttpAuth {
  
  private String userName;
  private String password;
  
  public HttpAuth(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }
  
  public String getUserName() {
    return userName;
  }
  
  public String getPassword() {
    return password;
  }
  
}

package com.dradabex.installer;

/**
 * HTTP credentials that ExternalHandler.requestHttpAuth hands back; nothing reads them yet.
 */
public class HttpAuth {
  
}

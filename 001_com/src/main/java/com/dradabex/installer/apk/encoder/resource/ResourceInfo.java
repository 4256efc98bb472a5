package com.dradabex.installer.apk.encoder.resource;

/**
 * Implementations shown differ on unknown references: one throws, another returns -1.
 */
public interface ResourceInfo {

	/**
	 * Returns the Resource ID that matches the provided reference
	 * @param ref a string of the format "@type/name"
	 * @return the matching resource ID as provided by R
	 */
	public int getResourceId(String ref);
}

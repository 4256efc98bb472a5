package com.dradabex.installer.apk.encoder.resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A resource lookup that can also accept new entries and write the whole table out in a single
 * call.
 */
public interface ResourceStore extends ResourceInfo {

	/**
	 * Add a new resource to the storage.
	 *
	 * @param type the resource type (i.e. "attr")
	 * @param key the resource key (i.e. "icon_1")
	 * @param value the value of the resource (i.e. "@drawable/icon_1")
	 */
	public int addResource(String type, String key, String value);

	/**
	 * Write the resource file to the given output stream.
	 */
	public void flatten(OutputStream os) throws IOException;
}

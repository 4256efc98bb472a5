/*
 * Package chunk for the resource table, holding a numeric id, a name and pools of type and key
 * strings. Its constructor is package-private, and ApplicationResource creates it with id 127.
 */
package com.dradabex.installer.apk.encoder.resource;

import com.dradabex.installer.apk.encoder.Chunk;
import com.dradabex.installer.apk.encoder.Header;
import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.installer.apk.encoder.StringPool;
import com.dradabex.installer.apk.encoder.UTF16String;

public class ResourcePackage implements Chunk  {
	
	private Header header;
	private Int32 id;
	private UTF16String name;
	private StringPool typeStrings;
	private StringPool keyStrings;

	ResourcePackage(String name, int id) {
		
		header = new Header(RES_TABLE_PACKAGE_TYPE);
		this.id = new Int32(id);
		this.name = new UTF16String(name);
		typeStrings = new StringPool();
		// Type strings are added in a fixed order, so "attr" gets index 0 and "drawable" gets
		// index 1.
		typeStrings.addString("attr");
		typeStrings.addString("drawable");
		keyStrings = new StringPool();
	}

	public int getSize() {
		return 0;
	}

	public byte[] getBytes() {
		return null;
	}

	void collectValueStrings(StringPool valueStrings) {
	}

}

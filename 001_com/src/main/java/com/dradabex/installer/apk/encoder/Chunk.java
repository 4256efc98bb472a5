/*
 * A Block that can also report its encoded length in bytes.
 */
package com.dradabex.installer.apk.encoder;

public interface Chunk extends Block {

	public int getSize();
}

/*
 * Encodes a string's pool index; a string that is not in the pool gives -1.
 */
package com.dradabex.installer.apk.encoder;

public class StringPoolRef implements Block {
	Int32 index;
	
	public StringPoolRef(StringPool pool, String string){
		index = new Int32(pool.indexOf(string));
	}
	
	public StringPoolRef(Int32 index) {
		this.index = index;
	}

	public byte[] getBytes(){
		return index.getBytes();
	}
}

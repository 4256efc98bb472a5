package com.dradabex.installer.apk.encoder;

public class StringPoolRef implements Block {
	Int32 index;
	
	/**
	 * A string that is missing from the pool, or null, encodes as index -1.
	 */
	public StringPoolRef(StringPool pool, String string){
		int idx = pool.indexOf(string);
		index = (idx == -1) ? new Int32(-1) : new Int32(idx);
	}
	
	public StringPoolRef(Int32 index) {
		this.index = index;
	}

	public byte[] getBytes(){
		return index.getBytes();
	}
}

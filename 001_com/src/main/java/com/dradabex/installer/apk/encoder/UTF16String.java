/*
 * Wraps a non-null string and encodes it as a 16-bit length prefix, the UTF-16LE bytes and a
 * 16-bit zero terminator.
 */
package com.dradabex.installer.apk.encoder;

import java.io.UnsupportedEncodingException;

public class UTF16String implements Block {

	private String value;
	
	public UTF16String(String xml){
		if(xml == null)
			throw new IllegalArgumentException("Cannot create null Utf16String");
		
		this.value = xml;
	}
	
	public int getSize() {
		int strSize = 0;
		try {
			// For "ab": 4 UTF-16LE bytes plus 4 gives 8.
			strSize = value.getBytes("UTF-16LE").length + 4;	//+2 for the length prefix, +2 for the null-terminator
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		return strSize;
	}

	public byte[] getBytes() {
		Assembler asm = new Assembler();
		
		// The prefix counts Java chars, not bytes: "ab" writes 2.
		asm.append(new Int16((short)value.length()).getBytes());
		try {
			asm.append(value.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		asm.append(new Int16((short)0).getBytes());
		return asm.getBytes();
	}

	/**
	 * Matching plain Strings lets StringPool look up entries with a String directly.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof UTF16String)
			return value.equals(((UTF16String)obj).value);
		else if(obj instanceof String)
			return value.equals(obj);
		else
			return false;
	}
}

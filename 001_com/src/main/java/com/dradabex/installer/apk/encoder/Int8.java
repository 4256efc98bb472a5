package com.dradabex.installer.apk.encoder;

/**
 * A single byte.
 */
public class Int8 implements Block {

	private final byte value;

	public Int8(byte value){
		this.value = value;
	}

	public byte getValue(){
		return value;
	}

	public byte[] getBytes() {
		return new byte[] { value };
	}
}

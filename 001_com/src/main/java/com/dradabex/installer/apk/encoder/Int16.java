package com.dradabex.installer.apk.encoder;

/**
 * A 2-byte value, written little-endian as the chunk formats want it.
 */
public class Int16 implements Block {

	private final short value;

	public Int16(short value){
		this.value = value;
	}

	public short getValue(){
		return value;
	}

	public byte[] getBytes() {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}

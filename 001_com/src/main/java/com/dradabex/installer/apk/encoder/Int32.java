package com.dradabex.installer.apk.encoder;

/**
 * A 4-byte value, written little-endian as the chunk formats want it. Ordered by value.
 */
public class Int32 implements Block, Comparable<Int32> {

	public final int value;

	public Int32(int value){
		this.value = value;
	}

	public int getValue(){
		return value;
	}

	public byte[] getBytes() {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public int compareTo(Int32 other) {
		return Integer.compare(value, other.value);
	}
}

package com.dradabex.installer.apk.encoder;

/**
 * A 4-byte value, written little-endian as the chunk formats want it. Ordered as the unsigned
 * 32-bit value those formats hold, so resource ids (0x01......) come before keys counted up from
 * 0x80000000.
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
		return Integer.compareUnsigned(value, other.value);
	}
}

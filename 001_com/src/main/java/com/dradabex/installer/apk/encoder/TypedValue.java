/*
 * Encodes a typed value as the size field SIZE, a zero reserved byte, the type byte and the data,
 * in that order. getData and setData let callers read or replace the data after construction, and
 * getBytes encodes whatever data is set at call time.
 */
package com.dradabex.installer.apk.encoder;

public class TypedValue implements Block {

	static final int SIZE = 8;
	
	// Basic types
	public static final byte
		TYPE_INT_DEC = 0x10,
		TYPE_REFERENCE = 0x01,
		TYPE_STRING = 0x03;
	
	private final Int8 res0 = new Int8((byte)0);
	Int8 type;
	Int32 data;
	
	public TypedValue(byte type, Int32 data){
		this.type = new Int8(type);
		this.data = data;
	}
	
	public byte getType(){
		return type.getValue();
	}
	
	public Int32 getData(){
		return data;
	}
	
	public void setData(Int32 d){
		this.data = d;
	}
	
	public byte[] getBytes() {
		Assembler asm = new Assembler();
	    
		asm.append(new Int16((short)SIZE).getBytes());
		asm.append(res0.getBytes());
		asm.append(type.getBytes());
		asm.append(data.getBytes());
		return asm.getBytes();
	}

}

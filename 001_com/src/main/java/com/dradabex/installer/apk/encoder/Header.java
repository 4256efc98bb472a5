/*
 * Common 8-byte chunk header that writes the type, the header size and then the chunk's total
 * size; the owner must call setChunkSize before getBytes.
 */
package com.dradabex.installer.apk.encoder;

import com.dradabex.util.Assert;

public class Header implements Block {

	public static final int SIZE = 8;
	protected Int16 type;
	protected Int32 chunkSize;
	
	public Header(short type){
		this.type = new Int16(type);
	}
	
	public void setChunkSize(int chunkSize){
		this.chunkSize = new Int32(chunkSize);
	}
	
	/**
	 * Throws NullPointerException until setChunkSize has been called.
	 */
	public int getChunkSize(){
		return this.chunkSize.getValue();
	}
	
	public short getType(){
		return type.getValue();
	}
	
	public byte[] getBytes() {
		if(chunkSize == null)
			throw new RuntimeException("Cannot get bytes from header without chunk body");
		
		Assembler asm = new Assembler();
		asm.append(type.getBytes());
		// Writes SIZE as the header length; StringPoolHeader overrides getBytes to write its own
		// larger SIZE.
		asm.append(new Int16((short)SIZE).getBytes());
		asm.append(chunkSize.getBytes());
		if(Assert.ON) Assert.that(asm.getSize() == SIZE, "Invalid Header Size");
		return asm.getBytes();
	}
}

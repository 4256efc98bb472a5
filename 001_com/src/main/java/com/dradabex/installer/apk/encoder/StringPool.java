/*
 * Deduplicating pool of UTF-16 strings, serialized as a string pool chunk. addString stores each
 * new string with its byte offset within the string data, which is the sum of the sizes of the
 * earlier entries. getSize derives the chunk length from the last offset and last entry. getBytes
 * fills the header from the current entries, then writes the header, offset table, strings and
 * zero padding up to a multiple of four.
 */
package com.dradabex.installer.apk.encoder;

import com.dradabex.util.Assert;

import java.util.Vector;

public class StringPool implements Chunk {

	private StringPoolHeader 	header;
	private Vector<Int32> 		stringOffsets;
	private Vector<UTF16String>	stringEntries;

	public StringPool(){
		header = new StringPoolHeader();
		stringOffsets = new Vector<Int32>();
		stringEntries = new Vector<UTF16String>();
	}
	
	/**
	 * A string already present returns its first index and adds nothing, so the offset and entry
	 * lists stay the same length.
	 */
	public int addString(final String string){

		for(int i = 0; i < stringEntries.size(); i++)
			if(stringEntries.elementAt(i).equals(string))
				return i;

		stringEntries.add(new UTF16String(string));
		
		int index = stringEntries.size() - 1;
		int stringSize = 0;
		// Example: after "a" (6 bytes) at offset 0, the next string "bc" gets offset 6.
		for(int i = 0; i < index; i++)
			stringSize += stringEntries.elementAt(i).getSize();

		stringOffsets.add(new Int32(stringSize));
				
		return index;
	}

	public int indexOf(String name) {
		if (name != null) {
			int entryNum = 0;
			for (UTF16String entry : stringEntries) {
				if (entry.equals(name))
					return entryNum;
				entryNum++;
			}
		}
		// A null name or a name not in the pool gives -1.
		return -1;
	}
	
	public byte[] getBytes() {
		
		if(stringEntries.size() == 0)
			throw new RuntimeException("Cannot get bytes from empty StringPool");
		
		// These header fields must be set before header.getBytes, because StringPoolHeader writes
		// them directly.
		header.stringCount = new Int32(stringEntries.size());
		header.stringsStart = new Int32(StringPoolHeader.SIZE + stringOffsets.size()*4);
		header.setChunkSize(getSize());
		
		Assembler asm = new Assembler();
		
		asm.append(header.getBytes());

		for(int i = 0; i < stringOffsets.size(); i++)
			asm.append(stringOffsets.elementAt(i).getBytes());
		
		int stringsSize = 0;
		for(int i = 0; i < stringEntries.size(); i++){
			stringsSize += stringEntries.elementAt(i).getSize();
			asm.append(stringEntries.elementAt(i).getBytes());
		}
		
		// Make the PADDING - 4 bytes align
		int padd = ((stringsSize & 3) == 0) ? 0 : (4 - (stringsSize & 3));
		for (int i = 0; i < padd; i++) {
			asm.append(new byte[] {0});
		}

		if (Assert.ON) Assert.that(asm.getSize() == getSize(), "Invalid StringPool Size");
		return asm.getBytes();
	}
	
	public int getSize() {
		if(stringEntries.size() == 0)
			throw new RuntimeException("Cannot get size from empty StringPool");

		final int OFFS = StringPoolHeader.SIZE + stringOffsets.size()*4;

		// Example with "a" and "bc": OFFS = 28 + 8 = 36, string bytes = 6 + 8 = 14, padding 2,
		// total 52.
		int stringSize = stringOffsets.lastElement().value + stringEntries.lastElement().getSize();
		int padd =  ((stringSize & 3) == 0) ? 0 : (4 - (stringSize & 3));
		return OFFS + stringSize + padd;
	}
}

/*
 * Concatenates appended byte arrays in an in-memory stream; each encoder builds its output by
 * appending fields in order and reading back the size or the joined bytes.
 */
package com.dradabex.installer.apk.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Assembler {

	private ByteArrayOutputStream os;
	
	public Assembler(){
		os = new ByteArrayOutputStream();
	}
	
	public void append(byte[] bytes){
		try {
			os.write(bytes);
		} catch (IOException e) {
			//No IOException should occur when writing to a ByteArrayOutputStream
		}
	}
	
	public int getSize(){
		return os.size();
	}
	
	public byte[] getBytes(){
		// toByteArray returns a new copy on each call.
		return os.toByteArray();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		os.close();
	}
}

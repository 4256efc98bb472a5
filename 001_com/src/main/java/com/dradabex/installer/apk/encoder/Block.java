/*
 * Serializable encoder part whose getBytes yields its encoded form; the short constants are the
 * chunk type codes written into headers.
 */
package com.dradabex.installer.apk.encoder;

public interface Block {

	public static final short 
		RES_STRING_POOL_TYPE = 	0x0001,
		RES_TABLE_PACKAGE_TYPE = 0x0200,
		RES_TABLE_TYPE = 		0x0002,
		RES_XML_RESOURCE_MAP_TYPE = 0x0180,
		RES_XML_START_NAMESPACE_TYPE= 0x0100,
		RES_XML_END_NAMESPACE_TYPE = 0x0101,
		RES_XML_START_ELEMENT_TYPE = 0x0102,
		RES_XML_END_ELEMENT_TYPE = 0x0103,
		RES_XML_TYPE = 0x0003;
	
	public byte[] getBytes();
}

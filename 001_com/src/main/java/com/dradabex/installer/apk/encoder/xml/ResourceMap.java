package com.dradabex.installer.apk.encoder.xml;

import com.dradabex.installer.apk.encoder.Assembler;
import com.dradabex.installer.apk.encoder.Chunk;
import com.dradabex.installer.apk.encoder.Header;
import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.util.Assert;

import java.util.Vector;

/**
 * Resource map chunk of a binary XML file: a list of system resource IDs,
 * one for each system attribute name in the string pool.
 */
public class ResourceMap implements Chunk
{
	private Header header;
	private Vector<Int32> ids;

	public ResourceMap()
	{
		header = new Header( RES_XML_RESOURCE_MAP_TYPE );
		ids = new Vector<>();
	}

	public void addId( Int32 id )
	{
		ids.add( id );
	}

	public int count()
	{
		return ids.size();
	}

	/**
	 * The chunk size is set from getSize() before the header is written. An empty map throws, so
	 * XMLNode.flatten leaves the chunk out instead.
	 */
	@Override
	public byte[] getBytes()
	{
		if ( count() == 0 )
		{
			throw new RuntimeException( "Cannot get bytes from empty ResourceMap" );
		}

		header.setChunkSize( getSize() );

		Assembler assembler = new Assembler();
		assembler.append( header.getBytes() );

		for ( int i = 0; i < count(); i++ )
		{
			assembler.append( ids.get( i ).getBytes() );
		}
		if ( Assert.ON )
			Assert.that( assembler.getSize() == getSize(), "Invalid ResourceMap Size" );
		return assembler.getBytes();
	}

	/**
	 * Example: 3 ids give 3 * 4 + 8 = 20 bytes.
	 */
	@Override
	public int getSize()
	{
		// 8 byte header followed by one 4 byte id per entry
		return ( count() * 4 ) + 8;
	}
}

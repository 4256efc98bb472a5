/*
 * Builds one binary XML node chunk: a 16-byte node header followed by a body chosen by the header
 * type. Namespace start and end chunks carry a prefix and URI, a start element carries its name
 * plus sorted 20-byte attribute records, and an end element carries a namespace and name. The
 * constructor presets the expected chunk size, addAttribute grows it, and getBytes asserts that
 * the assembled length matches. Callers set the line number and the ext matching the type, and for
 * start elements call setElementExt before addAttribute, since that creates the attribute list.
 * String arguments become references into the shared StringPool.
 */
package com.dradabex.installer.apk.encoder.xml;

import com.dradabex.installer.apk.encoder.Assembler;
import com.dradabex.installer.apk.encoder.Block;
import com.dradabex.installer.apk.encoder.Chunk;
import com.dradabex.installer.apk.encoder.Header;
import com.dradabex.installer.apk.encoder.Int16;
import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.installer.apk.encoder.StringPool;
import com.dradabex.installer.apk.encoder.StringPoolRef;
import com.dradabex.installer.apk.encoder.TypedValue;
import com.dradabex.util.Assert;

import java.util.Vector;

/*
 * XMLNodeChunk is a general Chunk for the tags in the manifest, while
 * EndElementExt, NamespaceExt and ElementExt are the special parts written
 * according to the NodeHeader type.
 */

public class XMLNodeChunk implements Chunk
{

	/**
	 * Eight bytes: a namespace reference, which setEndElementExt always sets to -1, and the
	 * element name reference.
	 */
	final class EndElementExt implements Block
	{
		StringPoolRef			ns;
		StringPoolRef			name;

		EndElementExt( StringPoolRef ns, StringPoolRef name )
		{
			this.ns = ns;
			this.name = name;
		}

		@Override
		public byte[] getBytes()
		{
			Assembler assembler = new Assembler();
			assembler.append( ns.getBytes() );
			assembler.append( name.getBytes() );
			return assembler.getBytes();
		}
	}

	/**
	 * Serialized as namespace, name and raw-value references followed by the typed value. The size
	 * assertion in getBytes requires each record to be 20 bytes, matching attributeSize.
	 */
	final class Attribute implements Block
	{
		StringPoolRef		ns;
		StringPoolRef		name;
		StringPoolRef		rawValue;
		TypedValue			typedValue;

		Int32				key;

		Attribute( StringPoolRef ns, StringPoolRef name, Int32 key, TypedValue value )
		{
			this.ns = ns;
			this.name = name;
			this.key = key;
			this.typedValue = value;
			// For strings, the raw value and the typed data point at the same pool index. Every
			// other type writes -1 as its raw value.
			if ( value.getType() == TypedValue.TYPE_STRING )
			{
				if ( Assert.ON )
					Assert.that( value.getData() != null, "TYPE_STRING data is null" );
				rawValue = new StringPoolRef( value.getData() );
			}
			else
			{
				// when type is not string, this node does not hold a valid string.
				// we use -1: leave an empty string_ref
				rawValue = new StringPoolRef( new Int32( -1 ) );
			}
		}

		public byte[] getBytes()
		{
			Assembler assembler = new Assembler();
			assembler.append( ns.getBytes() ); /* nameSpaceIndex */
			assembler.append( name.getBytes() ); /* nameIndex */
			assembler.append( rawValue.getBytes() );
			assembler.append( typedValue.getBytes() );
			return assembler.getBytes();
		}
	}

	final class ElementExt implements Block
	{
		StringPoolRef	ns;
		StringPoolRef	name;
		Int16			attributeStart;
		Int16			attributeSize;
		Int16			attributeCount;

		Int16			idIndex;
		Int16			classIndex;
		Int16			styleIndex;

		ElementExt( StringPoolRef name, int numAttributes )
		{
			this.ns = new StringPoolRef( new Int32( -1 ) );
			this.name = name;
			// The ElementExt body is two 4-byte references plus six 2-byte fields, 20 bytes in
			// all, so attributeStart of 20 places the first attribute right after it.
			// attributeSize is the per-record stride.
			this.attributeStart = new Int16( (short) 20 );
			this.attributeSize = new Int16( (short) 20 );
			this.attributeCount = new Int16( (short) numAttributes );
			this.idIndex = new Int16( (short) 0 );
			this.classIndex = new Int16( (short) 0 );
			this.styleIndex = new Int16( (short) 0 );
		}

		@Override
		public byte[] getBytes()
		{
			Assembler assembler = new Assembler();

			assembler.append( ns.getBytes() ); /* nameSpaceIndex */
			assembler.append( name.getBytes() ); /* nameIndex */
			assembler.append( attributeStart.getBytes() );
			assembler.append( attributeSize.getBytes() );
			assembler.append( attributeCount.getBytes() );
			assembler.append( idIndex.getBytes() );
			assembler.append( classIndex.getBytes() );
			assembler.append( styleIndex.getBytes() );

			return assembler.getBytes();
		}

	}

	final class NamespaceExt implements Block
	{
		StringPoolRef	prefix;
		StringPoolRef	uri;

		NamespaceExt( StringPoolRef prefix, StringPoolRef uri )
		{
			this.prefix = prefix;
			this.uri = uri;
		}

		public byte[] getBytes()
		{
			Assembler assembler = new Assembler();
			assembler.append( prefix.getBytes() );
			assembler.append( uri.getBytes() );
			return assembler.getBytes();
		}
	}

	/**
	 * A 16-byte header: type (2), header size (2), chunk size (4), line number (4) and comment
	 * reference (4). setLineNumber must be called before getBytes, because lineNumber starts out
	 * null.
	 */
	final class NodeHeader extends Header
	{
		Int32			lineNumber;
		final StringPoolRef	comment	= new StringPoolRef( new Int32( -1 ) );

		NodeHeader( short dataType )
		{
			super( dataType );
		}

		void setLineNumber( int line )
		{
			this.lineNumber = new Int32( line );
		}

		/**
		 * Used both when writing the header and in the constructor's chunk size arithmetic.
		 */
		Int16 getHeaderSize()
		{
			return new Int16( (short) 16 );
		}

		public byte[] getBytes()
		{
			Assembler assembler = new Assembler();
			assembler.append( type.getBytes() );
			assembler.append( getHeaderSize().getBytes() );
			assembler.append( chunkSize.getBytes() );

			assembler.append( lineNumber.getBytes() );
			assembler.append( comment.getBytes() );
			return assembler.getBytes();
		}
	}

	NodeHeader			header;
	// for namespace
	NamespaceExt		nsExt;
	// for element
	ElementExt			elExt;
	Vector<Attribute>	attrs;
	// for end element
	EndElementExt		eeExt;
	StringPoolRef		comment; // ignore
	private StringPool	pool;

	/**
	 * A start element begins at 16 + 20 = 36 bytes and grows by 20 per attribute, so two
	 * attributes give 76. Every other type is 16 + 8 = 24. getBytes asserts that the real size
	 * matches.
	 */
	public XMLNodeChunk( short type, StringPool strings )
	{
		this.pool = strings;
		this.header = new NodeHeader( type );
		// init chunksize
		if ( type == RES_XML_START_ELEMENT_TYPE )
		{
			// 16 + 8 + 12 = 36, i.e. the node header plus the 20-byte ElementExt; every other type
			// starts at 16 + 8 = 24.
			this.header.setChunkSize( this.header.getHeaderSize().getValue() + 8 + 12 );
		}
		else
		{
			this.header.setChunkSize( this.header.getHeaderSize().getValue() + 8 );
		}
	}

	public void setLineNumber( int line )
	{
		this.header.setLineNumber( line );
	}

	public void setNamespaceExt( String prefix, String uri )
	{
		if ( this.header.getType() == RES_XML_START_NAMESPACE_TYPE
				|| this.header.getType() == RES_XML_END_NAMESPACE_TYPE )
		{
			this.nsExt = new NamespaceExt( new StringPoolRef( this.pool, prefix ), new StringPoolRef( this.pool, uri ) );
		}
		else
		{
			throw new RuntimeException( "Can not set NamespaceExt for anon-namespace node" );
		}
	}

	public void setElementExt( String name, int numAttributes )
	{
		if ( this.header.getType() == RES_XML_START_ELEMENT_TYPE )
		{
			this.elExt = new ElementExt( new StringPoolRef( this.pool, name ), numAttributes );
			// Only a capacity hint; the attribute count written to the chunk comes from
			// numAttributes in ElementExt.
			this.attrs = new Vector<Attribute>( numAttributes );
		}
		else
		{
			throw new RuntimeException( "Can not set ElementExt for anon-element node" );
		}
	}

	public void addAttribute( String ns, String name, Int32 key, TypedValue value )
	{
		if ( this.header.getType() != RES_XML_START_ELEMENT_TYPE )
			throw new RuntimeException( "Can not set attribute for anon-element node" );

		Attribute attr = new Attribute( new StringPoolRef( this.pool, ns ), new StringPoolRef( this.pool, name ), key,
				value );

		// attributes are kept sorted by key
		int i = 0;
		// A new attribute goes after every key less than or equal to its own. Example: with keys
		// [5, 9], adding 7 stops at i = 1 and gives [5, 7, 9]; with equal keys, earlier additions
		// stay first.
		for ( i = 0; i < attrs.size(); i++ )
		{
			Attribute att = attrs.elementAt( i );
			if ( att.key.compareTo( key ) <= 0 )
				continue;
			else
				break;
		}
		attrs.insertElementAt( attr, i );
		// Each attribute grows the chunk by attributeSize (20); with two attributes, 36 becomes
		// 76.
		this.header.setChunkSize( this.header.getChunkSize() + this.elExt.attributeSize.getValue() );
	}

	public void setEndElementExt( String name )
	{
		if ( this.header.getType() == RES_XML_END_ELEMENT_TYPE )
		{
			// The namespace reference is fixed at -1, so only the name points into the pool.
			this.eeExt = new EndElementExt( new StringPoolRef( new Int32( -1 ) ), new StringPoolRef( this.pool, name ) );
		}
		else
		{
			throw new RuntimeException( "Can not set EndElementExt for anon-end-element node" );
		}
	}

	@Override
	public byte[] getBytes()
	{
		Assembler assembler = new Assembler();
		assembler.append( this.header.getBytes() );

		if ( this.header.getType() == RES_XML_START_NAMESPACE_TYPE
				|| this.header.getType() == RES_XML_END_NAMESPACE_TYPE )
		{
			assembler.append( nsExt.getBytes() );

		}
		else if ( this.header.getType() == RES_XML_START_ELEMENT_TYPE )
		{
			assembler.append( elExt.getBytes() );
			for ( int i = 0; i < attrs.size(); i++ )
			{
				Attribute att = attrs.elementAt( i );
				assembler.append( att.getBytes() );
			}

		}
		else if ( this.header.getType() == RES_XML_END_ELEMENT_TYPE )
		{
			assembler.append( eeExt.getBytes() );
		}
		if ( Assert.ON )
			Assert.that( assembler.getSize() == this.header.getChunkSize(), "Invalid XMLNodeChunk" );

		return assembler.getBytes();
	}

	@Override
	public int getSize()
	{
		// Rebuilds the whole byte array on every call, which also runs the size assertion again.
		return getBytes().length;
	}

}

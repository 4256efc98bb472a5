/*
 * Builds an in-memory tree made of one namespace root and element nodes with string attributes,
 * and compiles that tree to Android binary XML. compile first walks the tree in assignResourceIDs,
 * which gives each attribute a typed value and, for prefixed names, a system resource ID. flatten
 * then fills a fresh string pool in two passes: system attribute names go in first, so they line
 * up with the resource map, and every other string follows. flattenNode then emits start and end
 * chunks depth first. The static line counter is shared by all nodes and is reset at each
 * namespace root. toString gives an indented text form.
 */
package com.dradabex.installer.apk.encoder.xml;

import com.dradabex.installer.apk.encoder.Assembler;
import com.dradabex.installer.apk.encoder.Block;
import com.dradabex.installer.apk.encoder.Header;
import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.installer.apk.encoder.StringPool;
import com.dradabex.installer.apk.encoder.TypedValue;
import com.dradabex.installer.apk.encoder.resource.ResourceInfo;
import com.dradabex.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Represents a single XML Element or root XMLNamespace. XMLNodes contain lists
 * of XMLNodes as children and XMLAttributes describing themselves.
 */
public class XMLNode
{
	public static final String	ANDROID_XML_NAMESPACE_PREFIX	= "android";
	public static final String	ANDROID_XML_NAMESPACE_URI		= "http://schemas.android.com/apk/res/android";
	public static final int	TYPE_NAMESPACE					= 0x00000001;
	public static final int	TYPE_ELEMENT					= 0x00000002;

	/**
	 * Shared by every node: flattenNode sets it to 2 at the namespace root and advances it while
	 * walking elements, so each chunk's line number depends on the walk order.
	 */
	static int			line;

	int					type;
	String				name;
	String				nsPrefix;
	String				nsUri;
	XMLNode				parent;
	Vector<XMLNode>		children						= new Vector<>();
	Vector<XMLAttribute>	attributes						= new Vector<>();
	/**
	 * Per-node counter: the first attribute added gets Integer.MIN_VALUE, the second MIN_VALUE +
	 * 1, and so on. This gives each attribute without a system resource ID a distinct key within
	 * its node.
	 */
	int					mNextAttributeIndex				= Integer.MIN_VALUE;

	/**
	 * For a namespace node s1 is the prefix and s2 the URI. For an element s1 is stored in nsUri
	 * and s2 in name, which is why getNamespaceUri and getElementNamespace read the same field.
	 */
	private XMLNode( String s1, String s2, boolean namespace )
	{
		if ( namespace )
		{
			type = TYPE_NAMESPACE;
			nsPrefix = s1;
			nsUri = s2;
		}
		else
		{
			type = TYPE_ELEMENT;
			nsUri = s1;
			name = s2;
		}
	}

	public static final XMLNode newNamespace( String nsPrefix, String nsUri )
	{
		return new XMLNode( nsPrefix, nsUri, true );
	}

	@Deprecated
	public static final XMLNode newElement( String namespace, String elementName )
	{
		return new XMLNode( namespace, elementName, false );
	}

	public static final XMLNode newElement( String elementName )
	{
		return new XMLNode( null, elementName, false );
	}

	public int getType()
	{
		return this.type;
	}

	public String getNamespacePrefix()
	{
		return this.nsPrefix;
	}

	public String getNamespaceUri()
	{
		return this.nsUri;
	}

	public String getElementNamespace()
	{
		return this.nsUri;
	}

	public String getElementName()
	{
		return this.name;
	}

	public Vector<XMLNode> getChildren()
	{
		return this.children;
	}

	public XMLNode getParent()
	{
		return this.parent;
	}

	/**
	 * flattenNode reads parent.type for every element, so elements must be attached here; a
	 * detached element would fail when flattened.
	 */
	public void addChild( XMLNode n )
	{
		n.parent = this;
		children.add( n );
	}

	public Vector<XMLAttribute> getAttributes()
	{
		return this.attributes;
	}

	/**
	 * Defaults to the "android" prefix, so the attribute gets a system resource ID lookup and is
	 * written under the Android namespace URI.
	 */
	public void addAttribute( String name, String value )
	{
		addAttribute( ANDROID_XML_NAMESPACE_PREFIX, name, value );
	}

	/**
	 * A null ns skips the system ID lookup, and the attribute is then keyed by its index when
	 * sorted in the node chunk.
	 */
	public void addAttribute( String ns, String name, String value )
	{
		XMLAttribute attr = new XMLAttribute();
		attr.index = new Int32( mNextAttributeIndex++ );
		attr.ns = ns;
		attr.name = name;
		attr.string = value;
		attributes.add( attr );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if ( this.type == XMLNode.TYPE_NAMESPACE )
		{
			// The root prints only its xmlns declaration and has no tag of its own; each child is
			// then serialized at depth 0.
			sb.append( "xmlns:" + this.nsPrefix + "=\"" + this.nsUri + "\"\n" );
			for ( int i = 0; i < this.children.size(); i++ )
			{
				sb.append( serializeElement( this.children.elementAt( i ), 0 ) );
			}
		}
		else
		{
			sb.append( serializeElement( this, 0 ) );
		}
		return sb.toString();
	}

	/**
	 * Recursive, with two spaces of indentation per depth. An element without children is written
	 * self-closing, e.g. <uses-sdk android:minSdkVersion="21" />.
	 */
	private String serializeElement( XMLNode p, int tabs )
	{
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < tabs; i++ )
			sb.append( "  " );
		sb.append( "<" + p.name );
		for ( int i = 0; i < p.attributes.size(); i++ )
		{
			XMLAttribute attr = p.attributes.elementAt( i );
			if ( attr.ns == null )
			{
				sb.append( " " + attr.name + "=\"" + attr.string + "\"" );
			}
			else
			{
				sb.append( " " + attr.ns + ":" + attr.name + "=\"" + attr.string + "\"" );
			}
		}

		if ( p.children.size() > 0 )
		{
			sb.append( ">\n" );
			for ( int i = 0; i < p.children.size(); i++ )
			{
				sb.append( serializeElement( p.children.elementAt( i ), tabs + 1 ) );
			}
			for ( int i = 0; i < tabs; i++ )
				sb.append( "  " );
			sb.append( "</" + p.name + ">\n" );
		}
		else
		{
			sb.append( " />\n" );
		}
		return sb.toString();
	}

	/**
	 * Compile this {@link XMLNode} to binary XML and write it to the provided
	 * {@link OutputStream}.
	 *
	 * @param sysResInfo
	 * @param appResInfo
	 * @param out
	 * @throws IOException If writing to out fails.
	 */
	public void compile( ResourceInfo sysResInfo, ResourceInfo appResInfo, OutputStream out ) throws IOException
	{
		if ( Assert.ON )
			Assert.that( type == TYPE_NAMESPACE, "calling compile() method on a non-root node" );

		// Must run before flatten, because parseAttrNames reads nameResId while needString and
		// flattenNode read attr.value, and both fields are only set here.
		assignResourceIDs( sysResInfo, appResInfo );
		out.write( flatten() );
	}

	private byte[] flatten()
	{
		if ( Assert.ON )
			Assert.that( type == TYPE_NAMESPACE, "calling XMLNode.getBytes() method on a non-root node" );

		StringPool strings = new StringPool();
		ResourceMap sysResIds = new ResourceMap();
		// System names are added first, and an ID is mapped only when its name is new to the pool.
		// For example, android:name appearing on several elements yields one pool string and one
		// map entry, so the map entries follow the order of the first pool strings.
		parseSysAttrNames( strings, sysResIds );
		parseAttrs( strings, sysResIds );

		Header header = new Header( Block.RES_XML_TYPE );

		// Binary XML is stored as a string pool, followed by the resource map
		// (only written when it has entries), followed by the node chunks
		byte[] stringPoolData = strings.getBytes();
		byte[] resMapData;

		// ResourceMap.getBytes throws when the map is empty, so an empty map is left out instead
		// of serialized.
		if ( sysResIds.count() > 0 )
		{
			resMapData = sysResIds.getBytes();
		}
		else
		{
			resMapData = new byte[0];
		}

		byte[] listData = flattenNode( strings );
		// The 8 is this outer header's own size, and the assertion below checks the assembled
		// total against it.
		header.setChunkSize( stringPoolData.length + 8 + resMapData.length + listData.length );

		Assembler assembler = new Assembler();
		assembler.append( header.getBytes() );
		assembler.append( stringPoolData );
		assembler.append( resMapData );
		assembler.append( listData );
		if ( Assert.ON )
			Assert.that( assembler.getSize() == header.getChunkSize(), "Invalid XMLNode" );
		return assembler.getBytes();
	}

	private void assignResourceIDs( ResourceInfo sysResInfo, ResourceInfo appResInfo )
	{
		if ( this.type == TYPE_ELEMENT )
		{
			for ( int i = 0; i < this.attributes.size(); i++ )
			{
				XMLAttribute attr = this.attributes.elementAt( i );
				byte	type;
				Int32	data = null;

				// An empty value falls through to the string case. A leading '@' makes the value a
				// reference resolved through appResInfo.
				if ( attr.string.length() > 0 && attr.string.charAt( 0 ) == '@' )
				{
					// Attributes starting with '@' are treated as references
					// to application resources
					type = TypedValue.TYPE_REFERENCE;
					data = new Int32( appResInfo.getResourceId( attr.string ) );
				}
				else if ( attr.name.equals( "versionCode" ) || attr.name.equals( "minSdkVersion" ) )
				{
					// hack to store "versionCode" and "minSdkVersion" as
					// literal ints in the binary xml
					type = TypedValue.TYPE_INT_DEC;
					// parseInt throws NumberFormatException if either of these attributes holds a
					// non-numeric value.
					data = new Int32( Integer.parseInt( attr.string ) );
				}
				else
				{
					type = TypedValue.TYPE_STRING;
				}
				// String values are given null data here; flattenNode fills in their pool index
				// once the pool has been built.
				attr.value = new TypedValue( type, data );
				if ( attr.ns != null )
				{
					if ( Assert.ON )
						Assert.that( attr.ns.equals( XMLNode.ANDROID_XML_NAMESPACE_PREFIX ), "Non-Android namespace detected" );
					// The name alone is looked up in sysResInfo; if this yields 0, parseAttrNames
					// leaves it out of the resource map.
					attr.nameResId = new Int32( sysResInfo.getResourceId( attr.name ) );
				}
			}
		}

		for ( int i = 0; i < this.children.size(); i++ )
		{
			this.children.elementAt( i ).assignResourceIDs( sysResInfo, appResInfo );
		}
	}

	/**
	 * Parse system attribute names and insert resource references for them.
	 *
	 * @param strings
	 * @param sysResIds
	 */
	private void parseSysAttrNames( StringPool strings, ResourceMap sysResIds )
	{
		/* We start at the root element and add system attribute names to the
		 * list of resource ids */
		parseAttrNames( strings, sysResIds, true );
		for ( int i = 0; i < this.children.size(); i++ )
		{
			this.children.elementAt( i ).parseSysAttrNames( strings, sysResIds );
		}
	}

	private void parseAttrNames( StringPool strings, ResourceMap resMap, boolean systemAttrOnly )
	{
		for ( int i = 0; i < attributes.size(); i++ )
		{
			XMLAttribute attr = attributes.elementAt( i );
			// A system attribute whose id is 0 has no map entry, so its name joins the others.
			boolean mapped = attr.nameResId != null && attr.nameResId.getValue() != 0;
			if ( mapped || !systemAttrOnly )
			{
				// indexOf gives -1 when the name is absent. Reusing an existing index means a
				// repeated name takes one pool entry and at most one map entry.
				int idx = strings.indexOf( attr.name );
				if ( idx == -1 )
				{
					idx = strings.addString( attr.name );
					if ( mapped )
					{
						resMap.addId( attr.nameResId );
					}
				}
				attr.namePoolIdx = new Int32( idx );
			}
		}
	}

	private void parseAttrs( StringPool strings, ResourceMap resMap )
	{
		// Second pass without the system-only filter: unmapped names are added and every attribute
		// gets its namePoolIdx.
		parseAttrNames( strings, resMap, false );

		// And add the strings needed for entries in the XMLNode chunks
		// to the string pool in the order they are parsed
		if ( this.nsPrefix != null )
		{
			strings.addString( this.nsPrefix );
		}

		if ( this.nsUri != null )
		{
			strings.addString( this.nsUri );
		}

		if ( this.name != null )
		{
			strings.addString( this.name );
		}

		for ( int i = 0; i < this.attributes.size(); i++ )
		{
			XMLAttribute attr = this.attributes.elementAt( i );
			if ( attr.ns != null )
			{
				strings.addString( attr.ns );
			}
			// The raw text goes into the pool when the name has no system ID or the value is
			// string-typed.
			if ( attr.needString() )
			{
				strings.addString( attr.string );
			}
		}
		// Only the namespace root has a null name, and an empty string is added to the pool in its
		// place.
		if ( this.name == null )
		{
			strings.addString( "" );
		}
		for ( int i = 0; i < this.children.size(); i++ )
		{
			this.children.elementAt( i ).parseAttrs( strings, resMap );
		}
	}

	private byte[] flattenNode( StringPool strings )
	{
		Assembler list = new Assembler();

		if ( this.type == TYPE_NAMESPACE )
		{
			// A reset of the line number count
			line = 2;

			XMLNodeChunk xmlNodeChunk = new XMLNodeChunk( Block.RES_XML_START_NAMESPACE_TYPE, strings );

			xmlNodeChunk.setLineNumber( line );
			xmlNodeChunk.setNamespaceExt( nsPrefix, nsUri );
			list.append( xmlNodeChunk.getBytes() );

			for ( int i = 0; i < children.size(); i++ )
			{
				list.append( children.elementAt( i ).flattenNode( strings ) );
			}

			xmlNodeChunk = new XMLNodeChunk( Block.RES_XML_END_NAMESPACE_TYPE, strings );
			xmlNodeChunk.setLineNumber( line );
			xmlNodeChunk.setNamespaceExt( nsPrefix, nsUri );
			list.append( xmlNodeChunk.getBytes() );
		}
		else if ( this.type == TYPE_ELEMENT )
		{
			// Here we are mapping line numbers sequentially ignoring the
			// possibility of multiple chunks on the same line,

			line = parent.type == TYPE_NAMESPACE ? line : line + 1;

			XMLNodeChunk xmlNodeChunk = new XMLNodeChunk( Block.RES_XML_START_ELEMENT_TYPE, strings );
			xmlNodeChunk.setLineNumber( line );
			xmlNodeChunk.setElementExt( name, attributes.size() );

			for ( int i = 0; i < attributes.size(); i++ )
			{
				XMLAttribute attr = attributes.elementAt( i );

				// Fills in the pool index left null by assignResourceIDs; XMLNodeChunk's attribute
				// asserts that string data is non-null.
				if ( attr.value.getType() == TypedValue.TYPE_STRING )
				{
					attr.value.setData( new Int32( strings.indexOf( attr.string ) ) );
				}

				// System attributes are keyed by their resource ID, all others by their per-node
				// index; XMLNodeChunk sorts attributes by this key.
				Int32 key = attr.nameResId == null ? attr.index : attr.nameResId;
				// The "android" prefix is replaced with the full namespace URI, while any other
				// prefix is passed through as written.
				if ( attr.ns != null && attr.ns.equals( XMLNode.ANDROID_XML_NAMESPACE_PREFIX ) )
				{
					xmlNodeChunk.addAttribute( ANDROID_XML_NAMESPACE_URI, attr.name, key, attr.value );
				}
				else
				{
					xmlNodeChunk.addAttribute( attr.ns, attr.name, key, attr.value );
				}
			}

			list.append( xmlNodeChunk.getBytes() );

			for ( int i = 0; i < children.size(); i++ )
			{
				list.append( children.elementAt( i ).flattenNode( strings ) );
			}

			line = children.size() == 0 ? line : line + 1;
			xmlNodeChunk = new XMLNodeChunk( Block.RES_XML_END_ELEMENT_TYPE, strings );
			xmlNodeChunk.setLineNumber( line );

			xmlNodeChunk.setEndElementExt( name );
			list.append( xmlNodeChunk.getBytes() );
		}
		return list.getBytes();
	}

	/**
	 * Holds the source text plus values filled during compile: value and nameResId come from
	 * assignResourceIDs, namePoolIdx from parseAttrNames.
	 */
	private final class XMLAttribute
	{
		String		ns;
		String		name;
		String		string;
		Int32		namePoolIdx;
		Int32		index;
		Int32		nameResId;

		TypedValue	value;

		XMLAttribute()
		{
		}

		/**
		 * True when the name has no system ID or the value is a string, i.e. whenever the raw text
		 * has to be in the pool. value must already be set.
		 */
		boolean needString()
		{
			return ( nameResId == null || value.getType() == TypedValue.TYPE_STRING );
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			if ( ns != null && !ns.isEmpty() )
			{
				sb.append( ns );
				sb.append( ':' );
			}

			if ( name != null )
				sb.append( name );

			if ( string != null )
				sb.append( "=\"" + string + "\"" );
			return sb.toString();
		}
	}

}

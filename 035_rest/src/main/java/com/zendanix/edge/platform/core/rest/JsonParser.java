/*
 * Converts objects to and from JSON text through one XStream instance configured in init. Output
 * uses a Jettison writer in drop-root mode, so the JSON holds the object's fields without a
 * wrapping class-name key. Reading goes through an allow-list: every type is denied first, then
 * nulls, primitives, arrays, collections, maps, a few value types and anything under the
 * com.zendanix package tree are permitted.
 */
package com.zendanix.edge.platform.core.rest;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Converts objects to and from json using XStream
 */
public class JsonParser
{
	
	private XStream xstream;
	
	/**
	 * Constructor
	 */
	public JsonParser()
	{
		init();
	}
	
	/**
	 * Config the parser
	 */
	protected void init()
	{
		// The anonymous subclass only replaces createWriter; reading still uses the reader
		// inherited from JettisonMappedXmlDriver.
		final JettisonMappedXmlDriver dropRootDriver = new JettisonMappedXmlDriver() 
		{
			/*
			 * (non-Javadoc)
			 * @see com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver#createWriter(java.io.Writer)
			 */
			@Override
			public HierarchicalStreamWriter createWriter( final Writer out )
			{
				return new JsonWriter( out, JsonWriter.DROP_ROOT_MODE );
			}
		};
		// The bundle's own class loader is passed so XStream can resolve this bundle's types under
		// OSGi class loading.
		xstream = new XStream( null, dropRootDriver, this.getClass().getClassLoader());
		// Order matters: NONE clears all permissions first, and each later call adds an allowance
		// on top of that empty base.
		xstream.addPermission( NoTypePermission.NONE );
		xstream.addPermission( NullPermission.NULL );
		xstream.addPermission( PrimitiveTypePermission.PRIMITIVES );
		xstream.addPermission( ArrayTypePermission.ARRAYS );
		xstream.allowTypeHierarchy( Collection.class );
		xstream.allowTypeHierarchy( Map.class );
		xstream.allowTypes( new Class[] { String.class, Date.class, BigDecimal.class, BigInteger.class } );
		// Admits any class whose name starts with com.zendanix. at any package depth, which covers
		// the application's own model types.
		xstream.allowTypesByWildcard( new String[] { "com.zendanix.**" } );
		xstream.setClassLoader( this.getClass().getClassLoader());
		// References are not tracked, so an object reached twice is written out in full each time,
		// and a cyclic graph cannot be written.
		xstream.setMode( XStream.NO_REFERENCES );
	}
	
	/**
	 * Marshall an object instance to its json string representation
	 * @param object the object to convert
	 * @return String
	 */
	public String toJson( final Object object )
	{
		return xstream.toXML( object );
	}
	
	/**
	 * Marshall an object instance to its json string representation, replacing double quotes with single quotes.
	 * An empty object yields the empty string.
	 * 
	 * @param object the object to convert
	 * @return String
	 */
	public String toJSonClean( final Object object )
	{
		// Every double quote is replaced, including escaped ones inside values; for example
		// {"a":"b"} becomes {'a':'b'}.
		String myString      = toJson( object ).replace( "\"", "'" );
		
		// Checked after the replacement; an object with no fields marshals to {} and is returned
		// as the empty string.
		if ( "{}".equals( myString ) )
		{
			myString = "";
		}
		
		return myString;
	}
	
	/**
	 * Unmarshall a string representation of the json to an object instance
	 * @param stringForm the json string
	 * @return Object
	 */
	public Object toObject( final String stringForm )
	{
		// Only types admitted by the permissions set in init can be instantiated; any other type
		// makes XStream throw.
		return xstream.fromXML( stringForm );
	}

}

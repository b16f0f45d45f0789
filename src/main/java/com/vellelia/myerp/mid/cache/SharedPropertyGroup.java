/*
 * A serializable name-to-value map whose values may themselves be groups, forming a tree;
 * subPropGroup returns the value only when it is a SharedPropertyGroup, and null otherwise,
 * including for absent keys.
 */
package com.vellelia.myerp.mid.cache;

import java.io.Serializable;
import java.util.HashMap;

public class SharedPropertyGroup implements Serializable{
	private HashMap properties;
	
	public SharedPropertyGroup() {
		properties = new HashMap();
	}
	
	public Object getProperty( String key ) {
		return properties.get( key );
	}
	
	public Object putProperty( String key , Object value ) {
		return properties.put( key, value );
	}
	
	public SharedPropertyGroup subPropGroup( String key ) {
		Object oValue = properties.get( key );
		if( oValue instanceof SharedPropertyGroup ) {
			return ( SharedPropertyGroup )oValue;
		} else {
			return null;
		}
	}
}

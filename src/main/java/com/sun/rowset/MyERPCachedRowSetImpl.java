/*
 * Subclass of CachedRowSetImpl that adds only a public no-argument constructor, which may throw
 * SQLException.
 */
package com.sun.rowset;

public class MyERPCachedRowSetImpl extends CachedRowSetImpl {
	public MyERPCachedRowSetImpl() throws java.sql.SQLException {}
}

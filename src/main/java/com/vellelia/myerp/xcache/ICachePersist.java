/*
 * Sink interface whose single method, writeCache, takes a byte array.
 */
package com.vellelia.myerp.xcache;

public interface ICachePersist {
	 public void writeCache(byte[] _bytes);
}

/*
 * Record that converts itself to bytes with toBytes and back with toObject. It reports whether it
 * is loaded, cached, cacheable and modified, and carries a reference count and a clearMemory call
 * that drops its in-memory data.
 */
package com.vellelia.myerp.xcache;

import java.io.IOException;

public interface ICacheableRecord {
    public byte[] toBytes() throws IOException;

    public void toObject(byte[] _bytes) throws IOException;

    public boolean isDataLoaded();

    public boolean isCached();

    public boolean isCacheable();

    public void setCached(boolean _cached);

    public void clearMemory();

    public int getRefCount();

    public void setRefCount(int _refCount);

    public boolean isModified();

    public void setModified(boolean _modified);

}

/*
 * Index-addressed set of cacheable records that also keeps a count of records held in memory,
 * changed by one through the increase and decrease methods.
 */
package com.vellelia.myerp.xcache;

public interface ICacheable {
    public int getRecordCount();

    public ICacheableRecord getCacheableRecord(int index);

    public int getInMemoryRecordCount();

    public void increaseInMemoryRecordCount();

    public void decreaseInMemoryRecordCount();
}

/*
 * Holds print-table records for a record cache, added in order and fetched by list index. When a
 * fetched record reports that it is cached, the disk store is asked to load records for that index
 * before the record is returned. The in-memory count changes only through the increase and
 * decrease calls made by its users; it is not worked out from the list.
 */
package unnamed;

import com.vellelia.myerp.xcache.ICacheable;
import com.vellelia.myerp.xcache.ICacheableRecord;

import java.util.ArrayList;
import java.util.Iterator;

public final class CacheableRecordList implements ICacheable
{
	ArrayList cachedRecords = new ArrayList();
	ArrayList records = new ArrayList();
	String name = null;
	int inMemoryCount = 0;
	DiskRecordCache store = null;
	public boolean modified = false;
	public CacheableRecordList(String name)
	{
		this.name = name;
	}
	public final void addRecord(CacheablePrintTable rec)
	{
		records.add(rec);
	}
	/**
	 * The key is a list index, and the store must be set before a cached record is fetched. The
	 * loop that follows looks for a record with a non-null table, but both of its exits return rb.
	 */
	public final CacheablePrintTable getRecord(int key)
	{
		CacheablePrintTable rb = (CacheablePrintTable) records.get(key);

		if (rb.isCached())
		{
			this.store.loadRecords(key);
		}

		Iterator iterator = records.iterator();
		CacheablePrintTable record;

		do
		{
			if (!iterator.hasNext())
			{
				return rb;
			}

			record = (CacheablePrintTable) iterator.next();
		}
		while (record.table == null);

		return rb;
	}

	@Override
	public final void decreaseInMemoryRecordCount()
	{
		--inMemoryCount;
	}

	@Override
	public final com.vellelia.myerp.xcache.ICacheableRecord getCacheableRecord(int i)
	{
		return (ICacheableRecord) records.get(i);
	}

	@Override
	public final int getInMemoryRecordCount()
	{
		return inMemoryCount;
	}

	@Override
	public final int getRecordCount()
	{
		return records.size();
	}

	@Override
	public final void increaseInMemoryRecordCount()
	{
		++inMemoryCount;
	}
}

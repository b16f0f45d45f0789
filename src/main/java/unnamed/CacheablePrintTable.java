/*
 * Wraps a PrintTable as a cache record that can be turned into bytes and rebuilt from them,
 * alongside page numbers and bookkeeping flags. toBytes writes the table through
 * PrintTable.putBytes into a byte array; toObject replaces the table with a new PrintTable read
 * back from such an array; clearMemory empties the table and drops it. The cached, modified and
 * refCount fields are plain state that the ICacheableRecord setters and getters share; nothing
 * here changes them on its own.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintTable;
import com.vellelia.myerp.xcache.ICacheableRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class CacheablePrintTable
implements ICacheableRecord
{
	PrintTable table = null;

	int pageIndex = 0;

	public int flag = 0;

	int lastPage = -1;

	int currentPage = -1;

	/**
	 * Starts at 1 and changes only through setRefCount.
	 */
	private int refCount = 1;

	private boolean cached = false;

	/**
	 * Never changed here, so isDataLoaded always returns true.
	 */
	private boolean dataLoaded = true;

	private boolean modified = false;

	public int sortIndex = -1;

	public CacheablePrintTable(final PrintTable t, final int pi)
	{
		this.table = t;
		this.pageIndex = pi;
	}

	public CacheablePrintTable(final PrintTable t, final int pi,
			final int flag)
	{
		this.table = t;
		this.pageIndex = pi;
		// Sets flag to 1, while the two-argument constructor leaves it at 0.
		this.flag = 1;
	}

	@Override
	public final void clearMemory()
	{
		// After this the table is null; toBytes needs a table, so only toObject makes the record
		// serializable again.
		this.table.clearAll();
		this.table = null;
	}

	@Override
	public final int getRefCount()
	{
		return this.refCount;
	}

	@Override
	public final boolean isCacheable()
	{
		return true;
	}

	@Override
	public final boolean isCached()
	{
		return this.cached;
	}

	@Override
	public final boolean isDataLoaded()
	{
		return this.dataLoaded;
	}

	@Override
	public final boolean isModified()
	{
		return this.modified;
	}

	@Override
	public final void setCached(final boolean cached)
	{
		this.cached = cached;
	}

	@Override
	public final void setModified(final boolean modified)
	{
		this.modified = modified;
	}

	@Override
	public final void setRefCount(final int rc)
	{
		this.refCount = rc;
	}

	@Override
	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			this.table.putBytes(baos);
		} catch (final IOException e)
		{
			e.printStackTrace();
		}
		// If putBytes throws, the exception is printed and whatever bytes were written so far are
		// returned.
		return baos.toByteArray();
	}

	@Override
	public final void toObject(final byte[] buf)
	{
		final ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		this.table = new PrintTable();
		try
		{
			this.table.toObject(bais);
		} catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
}

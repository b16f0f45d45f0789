/*
 * Appends print records to a cacheable record list and, once more than ten are held in memory,
 * hands the list to a disk cache that evicts records.
 */
package unnamed;

import com.vellelia.myerp.print2.util.IReportDataSource;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;

final class RecordWriter {
	public IReportDataSource dataSource = null;

	CacheableRecordList buffer;

	JRDefaultStyleProvider styleProvider = null;

	public RecordWriter(CacheableRecordList buffer) {
		this.buffer = buffer;
	}
	
	public final void addRecord(CacheablePrintTable record) {
        buffer.records.add(record);
        buffer.increaseInMemoryRecordCount();

		if (buffer.inMemoryCount > 10) {
			String name = buffer.name;

			buffer.modified = true;
			// The disk cache is created once, on the first overflow, with batches of 5, at most 5
			// records in memory and a high-water mark of 10.
			if (buffer.store == null) {
				buffer.store = new DiskRecordCache(name, buffer);

				buffer.store.open();
				buffer.store.batchSize = 5;
				buffer.store.maxInMemoryRecords = 5;
				buffer.store.highWaterMark = 10;
			}
		}

		if (buffer.modified) {
			buffer.store.evictIfOver(buffer.inMemoryCount);
		}

		buffer.cachedRecords.add(record);
	}
}

package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.printvo.PrintTable;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskRecordCacheTest {

    @Test
    void recordThatCannotBeWrittenKeepsItsData(@TempDir Path dir) {
        PrintTable big = new PrintTable() {
            @Override
            public void putBytes(ByteArrayOutputStream out) {
                out.write(new byte[1048577], 0, 1048577);
            }
        };
        CacheablePrintTable rec = new CacheablePrintTable(big, 0);
        CacheableRecordList list = new CacheableRecordList("t");
        list.addRecord(rec);
        list.increaseInMemoryRecordCount();
        DiskRecordCache cache = new DiskRecordCache(dir.resolve("cache").toString(), list);
        assertTrue(cache.open());
        cache.highWaterMark = 0;
        cache.maxInMemoryRecords = 0;
        cache.evictIfOver(1);
        assertSame(big, rec.table);
        assertFalse(rec.isCached());
    }
}

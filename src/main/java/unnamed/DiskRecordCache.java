/*
 * Keeps a bounded number of an ICacheable source's records in memory by spilling them, serialized,
 * to a scratch file and reading them back in batches. open must run first: it recreates the file
 * as ten zero-filled regions of 1048576 bytes, each managed by a SegmentAllocator. evictIfOver
 * spills records once the in-memory count passes highWaterMark, until it drops to
 * maxInMemoryRecords. slotMap ties each record index to the SegmentBlock holding its bytes, and
 * loadRecords can itself trigger eviction.
 */
package unnamed;

import com.vellelia.myerp.xcache.ICacheable;
import com.vellelia.myerp.xcache.ICacheableRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 记录缓存
 */
public final class DiskRecordCache {
    public String path;// 磁盘文件路径信息
    private RandomAccessFile file;// 磁盘缓冲文件对象
    private ICacheable source;// 数据对象
    public int maxInMemoryRecords;// 保留在内存中的最大记录数
    public int highWaterMark;// 内存中驻留的记录数超过高水位线时开始进行溢出操作
    public int batchSize;// 单批次从磁盘上载入数据的记录行数
    /**
     * Maps a record index to the file segment holding its last spilled bytes. With an entry
     * present, a later spill of an unmodified record writes nothing.
     */
    public HashMap<Integer, SegmentBlock> slotMap;
    public ArrayList<SegmentAllocator> blocks;// 磁盘空间分配表
    /**
     * Byte size of the scratch file. open sets it from preallocate, and each allocator added by
     * spillRecord grows it by 1048576 and uses the old value as its start offset.
     */
    private int fileLength;

    public DiskRecordCache(String path, ICacheable source) {
        this.file = null;
        this.source = null;
        this.maxInMemoryRecords = 500;
        this.highWaterMark = 1000;
        this.batchSize = 100;
        this.slotMap = new HashMap();
        this.blocks = new ArrayList();
        this.fileLength = 0;

        this.path = "";
        this.source = null;

        this.path = path;
        this.source = source;
    }

    public final boolean open() {
        // preallocate returns the bytes written, for example 10485760 for ten regions, or -1 on
        // any I/O failure. On -1 the file is never opened.
        this.fileLength = preallocate(10);
        if (this.fileLength != -1) {
            try {
                // The file is opened for read/write only after preallocate has closed its stream,
                // so this handle sees the zero-filled contents.
                this.file = new RandomAccessFile(new File(this.path), "rw");
            } catch (FileNotFoundException e) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    private int preallocate(int numOfBlocks) {
        File f = new File(this.path);
        // Any file already at the path is deleted, so spilled data never carries over to a new
        // open.
        if (f.exists()) {
            f.delete();
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            return -1;
        }

        boolean exceptionCaught = false;
        int start = 0;
        byte[] d = new byte[1048576];

        int i;
        // start grows by one region per completed pass and becomes the returned length. A write
        // failure breaks out before that region's allocator is added and before start grows.
        for (i = 0; i < numOfBlocks; start += 1048576) {
            try {
                fos.write(d);
                SegmentAllocator segmentAllocator = new SegmentAllocator(i, 1048576, start);
                this.blocks.add(segmentAllocator);
            } catch (IOException e) {
                exceptionCaught = true;
                break;
            }

            ++i;
        }

        try {
            fos.flush();
        } catch (IOException e) {
            exceptionCaught = true;
        }

        try {
            fos.close();
        } catch (IOException e) {
            exceptionCaught = true;
        }

        return exceptionCaught ? -1 : start;
    }

    /**
     * Reads up to batchSize records back from the file, starting at loadedCount (-1 means 0). Only
     * records marked cached that have a slot are read. Each one holds refCount 0 while the batch
     * runs, so evictIfOver, which skips refCount 0, cannot spill it again; all get refCount 1 at
     * the end. Every index examined counts toward batchSize, so loadedCount 200 with batchSize 100
     * checks indexes 200 to 299, or fewer if recordCount ends first.
     */
    public final boolean loadRecords(int loadedCount) {
        if (loadedCount == -1) {
            loadedCount = 0;
        }

        int recordCount = this.source.getRecordCount();
        int totalLoaded = 0;
        ArrayList<ICacheableRecord> loadedRecords = new ArrayList();

        for (int index = loadedCount; totalLoaded < this.batchSize && index < recordCount; ++totalLoaded) {
            ICacheableRecord record = this.source.getCacheableRecord(index);
            if (record.isCached()) {
                SegmentBlock sb = this.getSlot(index);
                if (sb != null) {
                    byte[] data = new byte[sb.length];

                    try {
                        this.file.seek((long) sb.offset);
                        this.file.read(data);
                        record.toObject(data);
                        record.setModified(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    record.setCached(false);
                    record.setRefCount(0);
                    loadedRecords.add(record);
                    this.source.increaseInMemoryRecordCount();
                    // Checked after each record, so the limits also hold within one batch.
                    this.evictIfOver(this.source.getInMemoryRecordCount());
                }
            }

            ++index;
        }

        Iterator<ICacheableRecord> i = loadedRecords.iterator();

        while (i.hasNext()) {
            ICacheableRecord record = i.next();
            record.setRefCount(1);
        }

        return true;
    }

    /**
     * Writes a record's bytes to the file and frees its memory. A record that already has a slot
     * and is unmodified is not rewritten. New bytes that fit the old slot overwrite it in place,
     * and the slot shrinks to match: an old length of 300 with 250 new bytes gives length 250 at
     * the same offset. Otherwise the slot is released and a new one comes from the first allocator
     * that returns a block. Exceptions are printed, not rethrown.
     */
    private void spillRecord(int index, ICacheableRecord record) {
        try {
            boolean isExist = this.slotMap.containsKey(index);
            boolean isModified = record.isModified();
            if (!isExist || isModified) {
                byte[] d = record.toBytes();
                int capacity = d.length;
                SegmentBlock sb = null;
                boolean isReUsed = false;
                int i;
                if (isExist) {
                    sb = this.getSlot(index);
                    if (sb.length >= capacity) {
                        isReUsed = true;
                        sb.length = capacity;
                    } else {
                        // Releases the too-small slot by moving each later segment of the same
                        // allocator down, keeping the allocator's used bytes contiguous. For
                        // example, with slots at offsets 0 (100 bytes), 100 (200) and 300 (50),
                        // freeing the middle one moves the last to offset 100 and its index down
                        // by one.
                        i = sb.index;
                        int position = sb.offset;
                        SegmentAllocator sa = this.blocks.get(sb.allocatorIndex);
                        ArrayList<SegmentBlock> segs = sa.blocks;
                        int j = segs.size();
                        int k = i + 1;

                        // shift the following segments down over the freed space
                        for (; k < j; ++k) {
                            SegmentBlock moved = segs.get(k);
                            byte[] buffer = new byte[moved.length];
                            this.file.seek((long) moved.offset);
                            this.file.read(buffer);
                            this.file.seek((long) position);
                            this.file.write(buffer);
                            moved.index += -1;
                            moved.offset = position;
                            position += moved.length;
                        }

                        // The counters change by the freed length before the slot leaves both the
                        // allocator's list and slotMap.
                        sa.remaining += sb.length;
                        sa.allocated -= sb.length;
                        sa.blocks.remove(sb);
                        this.slotMap.remove(index);
                        sb = null;
                    }
                }

                if (sb == null) {
                    SegmentAllocator availableAlloc = null;
                    Iterator<SegmentAllocator> iterator = this.blocks.iterator();

                    while (iterator.hasNext()) {
                        SegmentAllocator sa = iterator.next();
                        sb = sa.allocate(sa.id, capacity);
                        if (sb != null) {
                            availableAlloc = sa;
                            break;
                        }
                    }

                    if (availableAlloc == null) {
                        // No existing region had room, so a new one is appended at the current end
                        // of file and the file is extended to match.
                        availableAlloc = new SegmentAllocator(this.blocks.size(), 1048576, this.fileLength);
                        this.fileLength += 1048576;
                        this.blocks.add(availableAlloc);
                        this.file.setLength((long) this.fileLength);
                        sb = availableAlloc.allocate(availableAlloc.id, capacity);
                    }
                }

                this.file.seek((long) sb.offset);
                this.file.write(d);
                record.clearMemory();
                record.setCached(true);
                record.setModified(false);
                // A reused slot is already this index's entry in slotMap, so only newly allocated
                // slots are stored.
                if (!isReUsed) {
                    this.slotMap.put(index, sb);
                }
            } else {
                // The bytes on disk are still current, so only the memory is released.
                record.clearMemory();
                record.setCached(true);
                record.setModified(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SegmentBlock getSlot(int index) {
        return this.slotMap.get(index);
    }

    /**
     * Does nothing until the count passes highWaterMark (1000 by default). It then scans from
     * index 0 and spills eligible records until the source's count falls to maxInMemoryRecords
     * (500 by default). For example, 1001 in memory spills the first 501 eligible records.
     * Eligible means cacheable, not already cached, loaded, and refCount above 0.
     */
    public final void evictIfOver(int inMemoryCount) {
        if (inMemoryCount > this.highWaterMark) {
            int rc = this.source.getRecordCount();
            int imrc = this.source.getInMemoryRecordCount();
            ArrayList<ICacheableRecord> spilledRecords = new ArrayList();

            for (int i = 0; imrc > this.maxInMemoryRecords && i < rc; ++i) {
                ICacheableRecord record = this.source.getCacheableRecord(i);
                if (record != null && record.isCacheable() && !record.isCached() && record.isDataLoaded() && record.getRefCount() > 0) {
                    this.spillRecord(i, record);
                    --imrc;
                    spilledRecords.add(record);
                    this.source.decreaseInMemoryRecordCount();
                }
            }

            Iterator<ICacheableRecord> iterator = spilledRecords.iterator();

            while (iterator.hasNext()) {
                ICacheableRecord record = iterator.next();
                record.setRefCount(1);
            }
        }

    }
}

package unnamed;

/**
 * A block of the record cache file: the allocator (segment) it belongs to, its position in that
 * allocator's block list, and its byte offset and length in the file.
 */
public final class SegmentBlock {
	public int allocatorIndex;
	public int index;
	public int offset;
	public int length;

	public SegmentBlock(int allocatorIndex, int index, int offset, int length) {
		this.allocatorIndex = allocatorIndex;
		this.index = index;
		this.offset = offset;
		this.length = length;
	}
}

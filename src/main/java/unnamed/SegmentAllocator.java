/*
 * Bump allocator over one segment with 1 MB of space whose offsets start at segmentSize. Each
 * allocate hands out the next bufferSize bytes as a SegmentBlock numbered by its position in
 * blocks. It returns null once the remaining space is too small.
 */
package unnamed;

import java.util.ArrayList;

public final class SegmentAllocator {
	int id = -1;			
	public int baseOffset = -1; 
	public int allocated = 0; 		
	public int remaining = 0; 
	ArrayList blocks = new ArrayList();
	
	public SegmentAllocator(int id, int increasedSize, int segmentSize) {
		this.id = id;

		// every segment starts with 1 MB of free space
		this.remaining = 1048576;
		this.baseOffset = segmentSize;

	}
	
	public final SegmentBlock allocate(int type, int bufferSize) {
		if (this.remaining < bufferSize) {
			return null;
		}

		// Example: a base of 4096 with 100 bytes already allocated gives offset 4196.
		int offset = this.baseOffset + this.allocated;
		if(type < 0){
			System.out.println("got it");	
		}
		
		SegmentBlock b = new SegmentBlock(type, this.blocks.size(), offset, bufferSize);
		
		this.remaining -= bufferSize;
		this.allocated += bufferSize;

		this.blocks.add(b);

		return b;
	}
}

package unnamed;

import java.io.Serializable;

/**
 * One segment of a file transferred in pieces: its byte offset, length and number. done becomes
 * 1 once the segment has been transferred, so a resumed transfer skips it.
 */
public final class FileChunk implements Serializable {
	private static final long serialVersionUID = 1L;

	public long offset;
	public int length;
	public int id;
	public int done = 0;

	public FileChunk(long offset, int length, int id) {
		this.offset = offset;
		this.length = length;
		this.id = id;
	}
}

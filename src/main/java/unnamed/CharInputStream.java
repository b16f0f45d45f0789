package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Character stream of the expression token manager: reads from a Reader, keeps the text of the
 * current token for getImage, can push characters back with backup, and tracks the line and
 * column of every character read.
 */
public final class CharInputStream {
	private Reader reader;
	private char[] buffer = new char[256];
	private int[] lines = new int[256];
	private int[] columns = new int[256];
	/** Number of characters held in buffer. */
	private int count = 0;
	/** Index of the last character handed out, -1 before the first. */
	private int pos = -1;
	/** Index where the current token begins. */
	private int tokenBegin = 0;
	private int line;
	private int column;
	private boolean prevCR = false;
	private boolean prevLF = false;

	public CharInputStream(Reader reader, int startLine, int startColumn) {
		this.reader = reader;
		this.line = startLine;
		this.column = startColumn - 1;
	}

	/**
	 * Starts a new token at the next character and returns it.
	 */
	public char beginToken() throws IOException {
		// Characters before the token are no longer needed.
		int start = pos + 1;
		if (start > 0) {
			System.arraycopy(buffer, start, buffer, 0, count - start);
			System.arraycopy(lines, start, lines, 0, count - start);
			System.arraycopy(columns, start, columns, 0, count - start);
			count -= start;
			pos = -1;
		}
		tokenBegin = 0;
		return readChar();
	}

	public char readChar() throws IOException {
		if (pos + 1 < count) {
			pos++;
			return buffer[pos];
		}
		int c = reader.read();
		if (c == -1) {
			throw new IOException("end of input");
		}
		if (count == buffer.length) {
			int size = buffer.length * 2;
			char[] nb = new char[size];
			int[] nl = new int[size];
			int[] nc = new int[size];
			System.arraycopy(buffer, 0, nb, 0, count);
			System.arraycopy(lines, 0, nl, 0, count);
			System.arraycopy(columns, 0, nc, 0, count);
			buffer = nb;
			lines = nl;
			columns = nc;
		}
		char ch = (char) c;
		updatePosition(ch);
		buffer[count] = ch;
		lines[count] = line;
		columns[count] = column;
		count++;
		pos++;
		return ch;
	}

	private void updatePosition(char ch) {
		column++;
		if (prevLF) {
			prevLF = false;
			line++;
			column = 1;
		} else if (prevCR) {
			prevCR = false;
			if (ch == '\n') {
				prevLF = true;
			} else {
				line++;
				column = 1;
			}
		}
		if (ch == '\r') {
			prevCR = true;
		} else if (ch == '\n') {
			prevLF = true;
		}
	}

	/**
	 * Pushes the last amount characters back; they are read again by the next readChar calls.
	 */
	public void backup(int amount) {
		pos -= amount;
	}

	/**
	 * Text from the token start up to the last character read.
	 */
	public String getImage() {
		if (pos < tokenBegin) {
			return "";
		}
		return new String(buffer, tokenBegin, pos - tokenBegin + 1);
	}

	public int getBeginLine() {
		return lines[tokenBegin];
	}

	public int getBeginColumn() {
		return columns[tokenBegin];
	}

	public int getEndLine() {
		return pos < 0 ? line : lines[pos];
	}

	public int getEndColumn() {
		return pos < 0 ? column : columns[pos];
	}
}

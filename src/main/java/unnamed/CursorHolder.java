package unnamed;

import java.awt.Cursor;

/**
 * Shared AWT cursors. The numbers are java.awt.Cursor type constants: 11 is E_RESIZE_CURSOR, 13
 * MOVE_CURSOR and 0 DEFAULT_CURSOR.
 */
public final class CursorHolder {

	public static final Cursor eResizeCursor = Cursor.getPredefinedCursor(11);
	public static final Cursor nResizeCursor = Cursor.getPredefinedCursor(8);
	public static final Cursor neResizeCursor = Cursor.getPredefinedCursor(7);
	public static final Cursor nwResizeCursor = Cursor.getPredefinedCursor(6);
	public static final Cursor seResizeCursor = Cursor.getPredefinedCursor(5);
	public static final Cursor swResizeCursor = Cursor.getPredefinedCursor(4);
	public static final Cursor defaultCursor = Cursor.getPredefinedCursor(0);
	public static final Cursor moveCursor = Cursor.getPredefinedCursor(13);
	public static final Cursor crosshairCursor = Cursor.getPredefinedCursor(1);
	
}

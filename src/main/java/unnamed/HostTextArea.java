/*
 * A line-wrapping text area, starting one row by six columns, that acts as its own host and focus
 * component, holds a parent component until release, and exposes its key-binding logic through
 * processKeyBindingHost. The constructor makes Ctrl+Enter insert a line break, binds plain Enter
 * to an empty action name, adds a TabFocusKeyListener and installs a FilteringDocument built on
 * this area. Package-level helpers measure text in default-charset bytes, check the byte limit
 * held in rowIndex, change case by textCase and strip the characters listed in caption. The
 * forGrid and ignoreFocus flags are only stored and reported.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.common.EnumTextCase;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class HostTextArea extends JTextArea implements IHostComponent {
	private JComponent topParent = null;
	int rowIndex = -1;
	EnumTextCase textCase;
	String caption;
	public boolean forGrid;
	private boolean ignoreFocus;

	public HostTextArea(String name, JComponent parent) {
		super("", 1, 6);
		this.textCase = EnumTextCase.eNOCHANGE;
		this.caption = "";
		this.forGrid = false;
		this.ignoreFocus = false;
		this.setLineWrap(true);
		this.topParent = parent;
		this.setName(name);
		InputMap inputMap = this.getInputMap();
		// Ctrl+Enter inserts a line break, plain Enter does nothing
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), "insert-break");
		inputMap.put(KeyStroke.getKeyStroke("ENTER"), "");
		this.addKeyListener(new TabFocusKeyListener(this));
		this.setDocument(new FilteringDocument(this));
	}

	/**
	 * Bytes come from the platform default charset, so under a multi-byte default one non-ASCII
	 * character counts as several; null counts as 0.
	 */
	static int byteLength(String str) {
		if (str == null) {
			return 0;
		} else {
			byte[] bytes = str.getBytes();
			return bytes.length;
		}
	}

	int documentByteLength(PlainDocument document) {
		try {
			// Measures the whole document text; a BadLocationException gives 0.
			return byteLength(document.getText(0, document.getLength()));
		} catch (BadLocationException ex) {
			return 0;
		}
	}

	/**
	 * Returns null when the string would take the text past rowIndex bytes, the limit; a negative
	 * rowIndex sets no limit.
	 */
	String previewByteOverflow(String str, int currentBytes) {
		// With rowIndex 10 and 8 bytes present, a 3-byte string gives 11 > 10 and is refused,
		// while a 2-byte string reaches exactly 10 and passes.
		if (this.rowIndex >= 0 && currentBytes + byteLength(str) > this.rowIndex) {
			return null;
		}
		return str;
	}

	String applyTextCase(String str) {
		return TextUtil.convertCase(str, this.textCase);
	}

	/**
	 * Removes the characters listed in caption.
	 */
	String applySymbolFilter(String str) {
		return TextUtil.removeChars(str, this.caption);
	}

	public final JComponent getTopParent() {
		return this.topParent;
	}

	/**
	 * Lets outside code run this area's binding logic, Tab rule included, on a stroke it received.
	 */
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return this.processKeyBinding(ks, e, condition, pressed);
	}

	protected final boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Returning false for Tab means no binding here acts on it, so it inserts no tab
		// character; every other stroke goes to the normal JTextArea bindings.
		return ks.getKeyCode() == KeyEvent.VK_TAB ? false : super.processKeyBinding(ks, e, condition, pressed);
	}

	public final boolean isForGrid() {
		return this.forGrid;
	}

	public final void setShouldIgnoreFocus(boolean value) {
		this.ignoreFocus = value;
	}

	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	public final JComponent toHostComponent() {
		return this;
	}

	public final JComponent toFocusComponent() {
		return this;
	}

	public final void setEditorEnable(boolean enable) {
	}

	public final void setEditorCaption(String caption) {
	}

	public final void selectAllContext() {
		this.selectAll();
	}

	public final void setError(String errorString) {
	}

	public final void release() {
		// After this getTopParent returns null.
		this.topParent = null;
	}

	public final boolean isContainer() {
		return false;
	}
}

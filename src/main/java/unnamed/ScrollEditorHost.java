/*
 * Wraps a HostTextArea in a scroll pane and presents it as a host component. Focus, selection, key
 * handling and editability calls are forwarded to the text area, while font and colour changes are
 * applied to both the pane and the text area. Instances are created through the static create
 * method.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.skin.SkinManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public final class ScrollEditorHost extends JScrollPane implements IHostComponent {

	public HostTextArea editor = null;

	private ScrollEditorHost(String caption, JComponent parent, FocusListener focus, boolean forGrid) {
		this(new HostTextArea(caption, parent));
	}

	private ScrollEditorHost(HostTextArea editor) {
		super(editor);
		this.editor = editor;
		addFocusListener(new FocusRequestListener(this));
	}

	public static ScrollEditorHost create(String caption, JComponent parent, FocusListener focus, boolean forGrid) {
		return new ScrollEditorHost(caption, parent, focus, forGrid);
	}

	@Override
	public final JComponent toFocusComponent() {
		return editor.toFocusComponent();
	}

	@Override
	public final JComponent getTopParent() {
		return editor.getTopParent();
	}

	@Override
	public final void setShouldIgnoreFocus(boolean shouldIgnoreFocus) {
		editor.setShouldIgnoreFocus(shouldIgnoreFocus);
	}

	@Override
	public final boolean shouldIgnoreFocus() {
		return editor.shouldIgnoreFocus();
	}

	@Override
	public final JComponent toHostComponent() {
		return this;
	}

	@Override
	public final void selectAllContext() {
		editor.selectAll();
	}

	@Override
	public final void setError(String errorStr) {
	}

	public final void setText(String text) {
		editor.setText(text);
	}

	/**
	 * editor is still null while the JScrollPane constructor installs its look and feel, which can
	 * call setFont, setBackground and setForeground; the null checks cover that window.
	 */
	@Override
	public final void setFont(Font font) {
		super.setFont(font);
		if (editor != null) {
			editor.setFont(font);
		}
	}

	/**
	 * Enabling also makes the text area editable with a white background. Disabling makes it
	 * read-only with the skin's disabled text background. Either way, any colour set earlier
	 * through setBackground is replaced.
	 */
	@Override
	public final void setEnabled(boolean isEnable) {
		super.setEnabled(isEnable);
		editor.setEditable(isEnable);
		if (isEnable) {
			editor.setBackground(Color.white);
		} else {
			editor.setBackground(SkinManager.getSkin().getTextDisableBackground());
		}
	}

	@Override
	public final void setBackground(Color bg) {
		super.setBackground(bg);
		if (editor != null) {
			editor.setBackground(bg);
		}
	}

	@Override
	public final void setForeground(Color fg) {
		super.setForeground(fg);
		if (editor != null) {
			editor.setForeground(fg);
		}
	}

	@Override
	public final boolean isForGrid() {
		return editor.isForGrid();
	}

	@Override
	public final void setEditorCaption(String string) {
	}

	@Override
	public final void setEditorEnable(boolean enable) {
		// Changes editability only; the pane's enabled state and the colours stay as they are.
		editor.setEditable(enable);
	}

	public final void addEditorFocusListener(FocusListener focusListener) {
		editor.addFocusListener(focusListener);
	}

	public final void setHorizontalAlignment(int alignment) {
		editor.rowIndex = alignment;
	}

	public final void setTextCase(EnumTextCase textCase) {
		editor.textCase = textCase;
	}

	public final void setInputMask(String mask) {
		editor.caption = mask;
	}

	@Override
	public final boolean isContainer() {
		return false;
	}

	/**
	 * Tab returns false before it reaches the text area, so the text area's own bindings never
	 * consume it; every other keystroke is decided by the text area.
	 */
	@Override
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (ks.getKeyCode() == KeyEvent.VK_TAB) {
			return false;
		}
		return editor.processKeyBindingHost(ks, e, condition, pressed);
	}

	@Override
	public final void release() {
		// Do nothing
	}

}

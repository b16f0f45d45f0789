/*
 * Formatted Swing text field that takes an input mask and exposes itself to a bill form host
 * through IHostComponent. The host reads it as its own host and focus component, can route key
 * bindings through processKeyBindingHost, and drops the parent reference with release.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.MaskFormatter;

/**
 * 带掩码的文本输入框
 */
public final class MaskedTextField extends JFormattedTextField implements IHostComponent {

	private JComponent topParent = null;
	
	private boolean formatted = false;

	/**
	 * Public flag that isForGrid reports back; nothing here sets it beyond the default false.
	 */
	public boolean forGrid = false;

	/**
	 * Only stored and returned, through setShouldIgnoreFocus and shouldIgnoreFocus.
	 */
	private boolean ignoreFocus = false;

	public MaskedTextField(JComponent parent) {
		this.topParent = parent;

		this.addKeyListener(new TabFocusKeyListener3(this));
	}

	/**
	 * 设置掩码 #: 数字 ?: 字母 A: 字母或数字 *: 任意
	 */
	public final void setMask(String mask) {
		MaskFormatter mf;
		
		try {
			// A mask MaskFormatter cannot parse throws ParseException; the trace is printed and
			// the current formatter stays in place.
			mf = new MaskFormatter(mask);
			this.setFormatter(mf);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean consumed = super.processKeyBinding(ks, e, condition, pressed);
		
		ks.getKeyCode();
		return consumed;
	}

	@Override
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Calls the JFormattedTextField key handling directly, so a host gets standard binding
		// behaviour and the consumed flag.
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public final void setError(String msg) {
	}

	@Override
	public final void release() {
		// After release, getTopParent returns null.
		this.topParent = null;
	}

	@Override
	public final void selectAllContext() {
		this.selectAll();
	}

	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public final void setEditorEnable(boolean enable) {
	}

	@Override
	public final void setEditorCaption(String text) {
	}

	@Override
	public final boolean isContainer() {
		return false;
	}

	@Override
	public final JComponent toHostComponent() {
		return this;
	}

	@Override
	public final JComponent toFocusComponent() {
		return this;
	}

	@Override
	public final JComponent getTopParent() {
		return this.topParent;
	}

	@Override
	public final void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	@Override
	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}
}

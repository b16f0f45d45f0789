/*
 * Borderless, transparent radio button that acts as a host component for the form framework. It
 * returns itself as both host and focus component. It keeps a top parent until release clears it.
 * It does nothing on calls that set editor enable, caption, selection or error.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;

import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * 作为宿主组件使用的RadioButton
 *
 */
public final class HostRadioButton extends JRadioButton implements IHostComponent {
	private HostRadioButton(javax.swing.JComponent hostComponent) {
		this.hostComponent = hostComponent;
		this.setBorder(null);
		this.setOpaque(false);
	}

	private JComponent hostComponent = null;

	public boolean forGrid = false;

	private boolean ignoreFocus = false;

	/**
	 * The focus listener and forGrid arguments are not applied, so forGrid stays false unless the
	 * public field is set directly.
	 */
	public static HostRadioButton create(javax.swing.JComponent component, FocusListener focusListener, boolean forGrid) {
		return new HostRadioButton(component);
	}

	public final JComponent getTopParent() {
		return this.hostComponent;
	}

	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed) {
		// Exposes the protected Swing key-binding dispatch so a host can forward key strokes to
		// this button.
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public final boolean isForGrid() {
		return this.forGrid;
	}

	public final void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	public final JComponent toHostComponent() {
		return this;
	}

	public final void setEditorEnable(boolean enable) {
		;
	}

	public final void setEditorCaption(String text) {
		;
	}

	public final void selectAllContext() {
		;
	}

	public final void setError(String msg) {
		;
	}

	/**
	 * After release, getTopParent returns null.
	 */
	public final void release() {
		this.hostComponent = null;
	}

	@Override
	public final JComponent toFocusComponent() {
		return this;
	}

	@Override
	public final boolean isContainer() {
		return false;
	}
}

/*
 * A button that serves as a host editor component in a bill form. Its constructor strips Enter and
 * every keystroke with modifiers from forward focus traversal, and uses an etched border unless
 * skin buttons are on. It keeps the host component given at creation until release clears it, and
 * reports itself as both host and focus component.
 */
package unnamed;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class HostButton extends JYIGOButton implements IHostComponent {	
	
	private JComponent hostComponent = null;
	public boolean gridMode = false;
	private boolean ignoreFocus = false;
	
	private HostButton(JComponent hostComponent) {
		super();
		// Reads the forward traversal set (id 0) and builds a filtered copy without modifying the
		// returned set.
		Set keys = getFocusTraversalKeys(0);
    	HashSet newKeys = new HashSet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			AWTKeyStroke keyStroke = (AWTKeyStroke)it.next();
			// Plain Tab survives; Enter and, for example, Ctrl+Tab are dropped.
			if(keyStroke.getKeyCode() != KeyEvent.VK_ENTER && keyStroke.getModifiers() == 0) {
				newKeys.add(keyStroke);
			}
		}
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newKeys);
		if(!BillFormSkin.useSkinButton) {
			this.setBorder(BorderFactory.createEtchedBorder());
		}
		this.hostComponent = hostComponent;
	}
	
	public static HostButton create(JComponent hostComponent, FocusListener focusListener, boolean forGrid) {
		HostButton hostButton = new HostButton(hostComponent);
		return hostButton;			
	}		
	
	public final JComponent getTopParent() {
		return hostComponent;
	}

	public final boolean processKeyBindingHost(KeyStroke keyStroke, KeyEvent keyEvent, int condition, boolean pressed) {
		// Exposes the protected Swing key-binding dispatch so the host can forward key events to
		// this button.
		return super.processKeyBinding(keyStroke, keyEvent, condition, pressed);
	}

	public final JComponent toHostComponent() {
		return this;
	}

	public final JComponent toFocusComponent() {
		return this;
	}

	public final boolean isForGrid() {
		// gridMode is public and starts false; this only reports it.
		return this.gridMode;
	}

	public final void setEditorEnable(boolean isEnable) {
		this.setEnabled(isEnable);
	}

	public final void setEditorCaption(String text) {
		this.setText(text);
	}

	public final void selectAllContext() {
		
	}

	public final void setShouldIgnoreFocus(boolean ignore) {
		this.ignoreFocus = ignore;
	}

	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	public final void setError(String str) {
		
	}

	public final boolean isContainer() {
		return false;
	}

	public final void release() {
		// After release, getTopParent returns null.
		this.hostComponent = null;
	}
}

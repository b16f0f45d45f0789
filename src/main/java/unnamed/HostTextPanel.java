/*
 * Panel that hosts a text editor with a small "..." button on its right, serving as a host
 * component on forms or grids. The constructor builds the editor from the top component, the focus
 * listener and the grid flag. A three-section layout makes the editor the main part and puts the
 * button on the right. setEditing switches both parts together, and button clicks reach callers
 * through addButtonListener.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class HostTextPanel extends JYIGOPanel implements IHostComponent {
	
	public TextEditorComponent editor;
	
	private JYIGOButton button;
	
	private JComponent top;
	
	/**
	 * The grid flag given to create goes only to the editor; this field keeps false unless
	 * assigned directly.
	 */
	public boolean forGrid = false;
	
	/**
	 * Only stored and returned here; callers decide when focus events are skipped.
	 */
	private boolean ignoreFocus = false;

	private HostTextPanel(JComponent top, FocusListener listener, boolean forGrid) {
		this.top = top;
		this.editor = TextEditorComponent.create(top, listener, forGrid);
		this.button = new JYIGOButton();
		this.button.setText("...");
		this.button.setMaximumSize(new Dimension(24, 24));
		this.button.setPreferredSize(new Dimension(16, 16));
		this.button.setMinimumSize(new Dimension(5, 5));
		// A non-focusable button leaves focus in the editor when clicked.
		this.button.setFocusable(false);
		this.editor.addFocusListener(listener);
		ThreeSectionLayout layout = new ThreeSectionLayout(this, false, true);
		this.add(this.editor);
		this.add(this.button);
		layout.setMainComponent(this.editor);
		layout.setRightComponent(button);
		this.setLayout(layout);
		
	}
	
	public static HostTextPanel create(JComponent top, FocusListener listener, boolean forGrid) {
		return new HostTextPanel(top, listener, forGrid);
	}

	public void setEditing(boolean isEditing) {
		this.editor.setEditable(isEditing);
		this.button.setEnabled(isEditing);
	}
	
	public JComponent getTopParent() {
		return this.top;
	}
	
	
	/**
	 * Exposes the protected Swing key-binding processing, so host code can forward key strokes to
	 * this panel.
	 */
	public boolean processKeyBindingHost(KeyStroke key, KeyEvent e, int sta, boolean arg) {
		return super.processKeyBinding(key, e, sta, arg);
	}

	public boolean isForGrid() {
		return this.forGrid;
	}

	public void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	public boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}
	
	public JComponent toHostComponent() {
		return this;
	}
	
	/**
	 * The panel itself, not the inner editor, is reported as the focus target.
	 */
	public JComponent toFocusComponent() {
		return this;
	}

	public void setError(String message) {
		
	}
	
	public void setText(String text) {
		this.editor.setText(text);
	}
	
	public void addButtonListener(ActionListener l) {
		this.button.addActionListener(l);
	}
	
	/**
	 * After release, getTopParent returns null.
	 */
	public void release() {
		this.top = null;
	}
	
	public boolean isContainer() {
		return false;
	}
	
	public void setEditorEnable(boolean enable) {
		
	}
	
	public void setEditorCaption(String caption) {
		
	}

	public void selectAllContext() {
		this.editor.selectAll();
	}
}

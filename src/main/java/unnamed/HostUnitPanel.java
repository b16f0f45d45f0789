/*
 * Panel that lays out, left to right, a scroll pane wrapping an ImageHolderPanel and a "..."
 * browse button. As an IHostComponent it returns itself as the host component, returns null for
 * the focus component and top parent, and returns false for the queries; the other interface
 * methods do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOScrollPane;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class HostUnitPanel extends JYIGOPanel implements IHostComponent {
	
	/**
	 * Unit listener; it stays null with the no-argument constructor until setUnitListener is
	 * called.
	 */
	protected IUnitListener listener = null;

	public ImageHolderPanel unitModel = null;
	
	JYIGOButton browseButton = null;
	
	public JYIGOScrollPane scrollPane = null;

	public HostUnitPanel(IUnitData unitData, IUnitListener unitListener) {
		this.listener = unitListener;

		this.buildUi();
	}

	public HostUnitPanel() {
		this.buildUi();
	}

	public final void setUnitListener(IUnitListener unitListener) {
		this.listener = unitListener;
	}
	
	/**
	 * Only the browse button is enabled or disabled and shown or hidden; the panel's own enabled
	 * state and the image area are left as they are.
	 */
	public void setEnabled(boolean isEnabled) {
		this.browseButton.setEnabled(isEnabled);
		if (isEnabled){
			this.browseButton.setVisible(true);
		} else {
			this.browseButton.setVisible(false);
		}
	}
	
	private void buildUi() {
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		this.unitModel = new ImageHolderPanel();
		// The scroll pane is created with false as its second argument.
		this.scrollPane = new FocusableScrollPane(unitModel, false);
		browseButton = new JYIGOButton();
		
		browseButton.setText("...");
		// The button may grow up to 24x24 and prefers 16x16. It is not focusable, so clicking it
		// does not take focus from the panel.
		browseButton.setMaximumSize(new Dimension(24, 24));
		browseButton.setPreferredSize(new Dimension(16, 16));
		browseButton.setMinimumSize(new Dimension(5, 5));
		browseButton.setFocusable(false);
		browseButton.addActionListener(new EditPicButtonListener(this));

		// Focus events on the panel go to FocusRequestListener4.
		this.addFocusListener(new FocusRequestListener4(this));

		this.add(scrollPane);
		this.add(browseButton);
	}

	public JComponent toFocusComponent() {
		return null;
	}

	public JComponent toHostComponent() {
		return this;
	}

	public JComponent getTopParent() {
		return null;
	}

	public boolean isContainer() {
		return false;
	}

	public boolean isForGrid() {
		return false;
	}

	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	public void release() {
		
	}

	public void selectAllContext() {
		
	}

	public void setEditorCaption(String caption) {
	}

	public void setEditorEnable(boolean enable) {
	}

	public void setError(String errorMsg) {
	}

	public void setShouldIgnoreFocus(boolean needIgnore) {
	}

	public boolean shouldIgnoreFocus() {
		return false;
	}


}

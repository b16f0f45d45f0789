/*
 * Design toolbar whose undo and redo buttons pass clicks to the IDesignPane set through
 * setDesignerPane. updateRedoUndoState enables or disables each button. A click before
 * setDesignerPane reaches a null pane, and the resulting exception is only printed.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.classicgraph.toolbar.IActionToolBar;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public final class UndoRedoToolBar2 extends BaseDesignToolBar implements
		IActionToolBar, ActionListener {

	private JButton undoButton;

	private JButton redoButton;

	private IDesignPane designerPane;

	public UndoRedoToolBar2() {
		super("normal", false);

		this.setFloatable(false);
		this.setRollover(true);

		// 撤销

		this.undoButton = createButton("undo.png", "撤销(Z)", KeyEvent.VK_Z);

		// 重做

		this.redoButton = createButton("redo.png", "重做(R)", KeyEvent.VK_R);

		this.setFloatable(false);

	}

	public final void setDesignerPane(IDesignPane designerPane) {
		this.designerPane = designerPane;
	}

	/**
	 * Buttons are added in creation order, so undo sits left of redo; only the tooltip goes
	 * through App.t, and the button text is used as given.
	 */
	private JButton createButton(String icon, String text, int buttonMnemonic) {

		JButton button = new JButton();
		button.setText(text);
		button.setMnemonic(buttonMnemonic);
		button.setToolTipText(App.t(text));

		button.setHorizontalTextPosition(SwingConstants.RIGHT);

		button.setIconTextGap(0);

		button.setMargin(new Insets(0, 0, 0, 0));

		button.setIcon(loadIcon(icon));

		button.addActionListener(this);

		button.setOpaque(false);

		this.add(button);

		return button;

	}

	/**
	 * An empty path returns null, and an IOException is printed, leaving the icon null.
	 */
	private static ImageIcon loadIcon(String iconPath) {
		ImageIcon icon = null;

		if (iconPath.length() == 0) {
			return null;
		}
		try {
			icon = new ImageIcon(ResourceUtil.getImage(iconPath));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return icon;

	}

	public final void actionPerformed(ActionEvent evt) {

		// The source is matched by identity against the two buttons; any other source is ignored.
		if (evt.getSource() == undoButton) {
			try {
				designerPane.undo();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (evt.getSource() == redoButton) {
			try {
				designerPane.redo();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Takes canRedo first and canUndo second, the reverse of the button order.
	 */
	public final void updateRedoUndoState(boolean canRedo, boolean canUndo) {
		undoButton.setEnabled(canUndo);
		redoButton.setEnabled(canRedo);
	}

	public final java.awt.Component toComponent() {
		return this;
	}

}

/*
 * Swing action that puts the push design pane back into pointer mode. It sets the design panel to
 * mode 0, selects the pointer button and deselects the bill and link buttons.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class PushDesignResetAction extends AbstractAction {

	private PushDesignMainPane mainPane;

	private PushDesignResetAction(PushDesignMainPane mainPane) {
		this.mainPane = mainPane;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// 设为光标状态 
		PushDesignMainPane.getDesignPanel(mainPane).setMode(0);
		PushDesignMainPane.getPointerButton(mainPane).setSelected(true);
		PushDesignMainPane.getBillButton(mainPane).setSelected(false);
		PushDesignMainPane.getLinkButton(mainPane).setSelected(false);
	}

	/**
	 * The marker byte is ignored; only the pane is passed on.
	 */
	public PushDesignResetAction(PushDesignMainPane mainPane, byte marker) {
		this(mainPane);
	}

}

/*
 * Action listener that, on any action event, asks its owning BillFormDesignPane to show its jump
 * menu.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * BillFormDesignPane的事件处理Action.
 */
final class EditorClickAction implements ActionListener {
	private BillFormDesignPane owner;

	EditorClickAction(BillFormDesignPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.owner.showJumpMenu();
	}
}

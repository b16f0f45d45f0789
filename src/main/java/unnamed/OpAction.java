/*
 * Swing action that resets the target editor's canvas state whenever it fires; the byte
 * constructor argument is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpAction extends AbstractAction {
	private EntityEditor target;

	OpAction(EntityEditor y) {
		super();
		this.target = y;
	}

	OpAction(EntityEditor y, byte unused) {
		this(y);
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		this.target.canvas.resetState();
	}
}

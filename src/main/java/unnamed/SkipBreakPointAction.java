/*
 * Copies the toolbar's skip toggle into the skip-all flag of the shared BreakPoints, then repaints
 * the panel instance returned by peekInstance so the change shows.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SkipBreakPointAction implements ActionListener {
	private BreakPointPanel panel = null;

	SkipBreakPointAction(BreakPointPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		BreakPoints.getInstance().setSkipAll(
				this.panel.breakPointToolBar.isButtonSelected("skip"));
		BreakPointPanel.peekInstance().repaint();
	}
}

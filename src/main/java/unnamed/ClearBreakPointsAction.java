/*
 * Clears every breakpoint: the shared BreakPoints list is replaced by an empty one, each
 * registered change listener is told, the result is saved, and the panel's tree is emptied.
 */
package unnamed;

import com.vellelia.myerp.debug.IBreakPointChangeListener;
import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

final class ClearBreakPointsAction implements ActionListener {
	private BreakPointPanel panel = null;

	ClearBreakPointsAction(BreakPointPanel parent) {
		this.panel = parent;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			BreakPoints instance = BreakPoints.getInstance();
			instance.breakPoints = new ArrayList();
			for (Iterator i = instance.listeners.iterator(); i
					.hasNext();) {
				IBreakPointChangeListener listener = (IBreakPointChangeListener) i
						.next();
				listener.removeAll();
			}
			instance.save();
		} catch (Throwable exception) {
			exception.printStackTrace();
		}
		// Kept outside the try, so the tree is emptied even when clearing or saving failed; reload
		// is needed because removing children from the node doesn't notify the tree model.
		this.panel.rootNode.removeAllChildren();
		((DefaultTreeModel) panel.tree.getModel()).reload();
	}
}

/*
 * Steps into the trace node selected in the debug tree. With no selection it does nothing, and any
 * Throwable from stepInto is printed rather than rethrown.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StepIntoTraceAction implements ActionListener {
	private DebugTreePanel owner;
	
	StepIntoTraceAction(DebugTreePanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		ITraceNode selNode = this.owner.getSelectedTraceNode();
		if (selNode != null) {
			try {
				selNode.stepInto();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
}

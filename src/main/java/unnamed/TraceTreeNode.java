/*
 * A tree node whose label is the text of its ITraceNode user object, and any other user object
 * makes toString throw ClassCastException.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import javax.swing.tree.DefaultMutableTreeNode;

final class TraceTreeNode extends DefaultMutableTreeNode {
	
	TraceTreeNode(DebugTreePanel owner, Object userObject) {
		super(userObject);
	}

	public final String toString() {
		return ((ITraceNode)getUserObject()).getText();
	}
}

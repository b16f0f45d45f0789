/*
 * Listens to a dictionary tree and reacts only to multi-value changes. It queues
 * AddParticipantAction for the owning ParticipatorDialog on the Swing event thread, so the action
 * runs after the current event finishes; path and commit events do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * <p>刷新树的事件监听器</p>
 */
final class TreeRefreshListener implements DicTreeEventListener {

	TreeRefreshListener(ParticipatorDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void fireTreePathChanged(TreePath path)  {
	}

	@Override
	public void fireTreePathDoublePressed(TreePath path)  {
	}

	@Override
	public void fireTreePathPressed(TreePath path) {
	}
	
	@Override
	public void fireDataCommit() {
	}
	
	@Override
	public void multiValueChanged() {
		SwingUtilities.invokeLater(new  AddParticipantAction(owner));
	}
	
	private ParticipatorDialog  owner;
}

/*
 * Action that puts a diagram view back into the plan model panel and closes the dialog that showed
 * it. After the dependency tree restores the diagram, the view goes into the tree's scroll pane
 * when GeometryUtil.currentRow is 0, or into the selected tab's scroll pane when it is 1. Any
 * other value sets no viewport.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

final class ViewportResetAction extends AbstractAction
{
	private PlanDiagramPanel view;
	private JDialog dialog;
	private PlanModelPanel owner;
	
	ViewportResetAction( PlanModelPanel owner, PlanDiagramPanel view, JDialog d)
	{
		super();
		this.owner = owner;
		this.view = view;
		this.dialog = d;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		owner.dependencyTree.restoreDiagram(view);
		if ( GeometryUtil.currentRow == 0 )
		{
			owner.dependencyTree.getScrollPane().setViewportView(view);
		}
		else if ( GeometryUtil.currentRow == 1 )
		{
			// The selected tab component is cast to JScrollPane, so that tab must hold one.
			JScrollPane pane = (JScrollPane)owner.dependencyTree.getTabbedPane()
					.getSelectedComponent();
			pane.setViewportView(view);
		}
		// The view's scrollPane reference is cleared before the dialog is disposed.
		view.scrollPane = null;
		dialog.dispose();
	}
}

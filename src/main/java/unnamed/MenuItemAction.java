/*
 * Menu entry that, when chosen, places its prepared FormItemCategory at the canvas's last mouse
 * point, selects it on the canvas and pushes an undo step onto the designer's history.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class MenuItemAction implements ActionListener
{
	protected boolean selected;

	protected FormItemCategory item;

	protected JMenuItem menuItem;
	
	private WorkFlowDesigner2 owner;
	
	MenuItemAction(WorkFlowDesigner2 designer, int type, String caption, String id)
	{
		this.owner = designer;
		this.selected = false;
		this.item = new FormItemCategory(type, caption, null, id);
		this.menuItem = new JMenuItem(caption);
		this.menuItem.addActionListener(this);
	}

	public final void actionPerformed(ActionEvent event)
	{
		// The point is copied, so later changes to lastMousePoint do not move the placed item.
		this.item.location = new Point(this.owner.designCanvas.lastMousePoint);
		this.selected = true;
		this.owner.designCanvas.revalidate();
		this.owner.designCanvas.selectNode(this.item);
		BillUIOptUndoOperation undoOperation = new BillUIOptUndoOperation(this.owner, this.item, false);
		this.owner.pushHistory(undoOperation);
	}
}

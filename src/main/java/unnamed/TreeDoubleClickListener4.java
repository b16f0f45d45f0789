package unnamed;

import com.vellelia.myerp.billui.BillMapView;
import com.vellelia.myerp.core.App;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class TreeDoubleClickListener4 extends MouseAdapter
{
	private BillMapView mapView;

	public TreeDoubleClickListener4(BillMapView paramBillMapView)
	{
		this.mapView = paramBillMapView;
	}

	@Override
	public final void mouseClicked(MouseEvent paramMouseEvent) {
		try {
			// Only a left-button double click on a non-root node opens its bill. Clicks that miss
			// every node do nothing.
			if (paramMouseEvent.getClickCount() != 2) {
				return;
			}

			// Button 1 is MouseEvent.BUTTON1.
			if (paramMouseEvent.getButton() != 1) {
				return;
			}

			TreePath localTreePath = this.mapView.mapTree.getPathForLocation(paramMouseEvent.getX(), paramMouseEvent.getY());
			if (localTreePath == null) {
				return;
			}

			DefaultMutableTreeNode localDefaultMutableTreeNode = (DefaultMutableTreeNode)localTreePath.getLastPathComponent();
			if (!(localDefaultMutableTreeNode.isRoot()))
				this.mapView.openBill(localDefaultMutableTreeNode);
		} catch (Throwable localThrowable) {
			// Errors from opening the bill are shown in a box instead of reaching the event
			// thread.
			App.showErrorBox(localThrowable);
		}
	}
}

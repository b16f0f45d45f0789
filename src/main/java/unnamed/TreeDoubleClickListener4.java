/*
 * Mouse listener for the map view's tree that opens the bill behind a node on a left-button double
 * click. It ignores other clicks, clicks off any row and the root node, and shows any Throwable in
 * an error box.
 */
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

	public TreeDoubleClickListener4(BillMapView mapView)
	{
		this.mapView = mapView;
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		try {
			if (event.getClickCount() != 2) {
				return;
			}

			if (event.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			TreePath path = this.mapView.mapTree.getPathForLocation(event.getX(), event.getY());
			if (path == null) {
				return;
			}

			// The cast expects every tree node to be a DefaultMutableTreeNode; any other node type
			// throws ClassCastException, which the catch below shows in an error box.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (!(node.isRoot()))
				this.mapView.openBill(node);
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}
}

/*
 * Mouse listener for the export dialog's tree of CheckableTreeNode items, active only while the
 * dialog allows sub-table selection. A click near a node's left edge flips its check state.
 * Turning a node on also calls setCheckedUpward(true), and the new state is always pushed down
 * through setCheckedRecursive. The model is then told the node changed.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JExportModelDialog;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class TreeExpandMouseListener extends MouseAdapter{
	private JTree tree;
	private JExportModelDialog dialog;
	
	public TreeExpandMouseListener(JExportModelDialog dialog ,JTree tree){
		this.dialog = dialog;
		this.tree = tree;
	}


	@Override
	public final void mouseClicked(MouseEvent e) {
		if(this.dialog.isSubTableSelectable()){
			int x = e.getX();                                        // 取得鼠标事件发生的横坐标
			int y = e.getY();                                        // 取得鼠标事件发生的纵坐标
			// getRowForLocation returns -1 off any row, getPathForRow(-1) gives null, and the
			// click is ignored.
			int row = tree.getRowForLocation(x, y);                  // 根据鼠标的x,y坐标取得选中节点的行号
			TreePath path = tree.getPathForRow(row);                 // 取得选中节点的路径
			CheckableTreeNode node;
			if (path != null) {                                      // 如果点中了节点
				node = (CheckableTreeNode) path.getLastPathComponent();
				Rectangle bounds = tree.getPathBounds(path);         // 取得节点的显示区域
				boolean onCheckBox;
				// Both branches give false, so only x within 20 pixels of bounds.x, or at or past
				// the right edge, or null bounds, counts as a checkbox hit; with bounds.x 50 and
				// width 100, x 60 toggles and x 75 does not.
				if (bounds != null && x >= bounds.x+40
						&& x < (bounds.x + bounds.width)) {
					onCheckBox = false;
				}else if (bounds != null && x >= bounds.x+20
						&& x < (bounds.x + bounds.width)) { 
					onCheckBox = false;
				} else {
					onCheckBox = true;
				}
				if(onCheckBox){
					boolean checked;
					// The assignment stores the new state; only the unchecked-to-checked case
					// calls setCheckedUpward, while the subtree gets the new state either way.
					if(checked = !node.isChecked()) node.setCheckedUpward(true);
					node.setCheckedRecursive(checked);
				}
				((DefaultTreeModel) tree.getModel()).nodeChanged(node);
				// Revalidate and repaint run for every click that lands on a node, whether or not
				// it toggled.
				tree.revalidate();
				tree.repaint();
			}
		}
	}

}

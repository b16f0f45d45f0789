/*
 * Handles the update action of the breakpoint panel. It parses the input field into a breakpoint
 * and compares it with the breakpoint held by the selected tree node. When isSameAs holds the
 * panel rebuilds its tree; otherwise a message says the breakpoint type changed.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class BreakPointTypeListener implements ActionListener{
	
	private BreakPointPanel panel;
	
	BreakPointTypeListener(BreakPointPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		String descString = this.panel.inputField.getText();
		AbstractConfigItem breakPoint = BreakPoints.createBreakPoint(descString);
		if(breakPoint==null){
			JOptionPane.showMessageDialog(this.panel, "断点描述格式或内容不对.\n建议到表达式输入界面增加表达式断点,或其它方式增加断点.");
			return;
		}
		// getSelectionPath returns only the first selected path, so with several nodes selected
		// only that first node is compared.
		TreePath treePath = this.panel.tree.getSelectionPath();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		AbstractConfigItem oldBreakPoint = (AbstractConfigItem)treeNode.getUserObject();
		// isSameAs decides the outcome: only a matching breakpoint leads to rebuildTree.
		if(oldBreakPoint.isSameAs(breakPoint)){
			this.panel.rebuildTree();
		}else{
			JOptionPane.showMessageDialog(this.panel, "断点类型改变,不能正确更新.");
		}
	}

}

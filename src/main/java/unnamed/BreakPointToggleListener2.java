/*
 * Applies a tree cell editor's checkbox toggle to the configuration item of the node being edited,
 * saves all breakpoints, then ends editing and repaints the tree. It reads and drives the editor's
 * shared fields, so it acts only while the editor flags an update in progress.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.tree.DefaultMutableTreeNode;

final class BreakPointToggleListener2 implements ItemListener {
    BreakPointToggleListener2(TreeNodeCellEditor cheditor) {
        this.editor = cheditor;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
    	
        // Item events fired outside an editor update are ignored.
        if (this.editor.updating) {
        	AbstractButton box = this.editor.rendererComponent.checkBox;
        	
            if (this.editor.currentPath !=null) {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.editor.currentPath.getLastPathComponent();
            	
                AbstractConfigItem item = (AbstractConfigItem) node.getUserObject();
                item.setEnabled(box.isSelected());

                try {
					// A failed save is printed and swallowed, so editing still stops and the tree
					// still repaints.
					BreakPoints.getInstance().save();
				} catch (Throwable e) {
					e.printStackTrace();
				}
            }
            this.editor.stopCellEditing();
            
            this.editor.tree.repaint();
        } 
    }

    private TreeNodeCellEditor editor;
}

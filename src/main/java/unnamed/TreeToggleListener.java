/*
 * Rebuilds the field tree of a JExportModelDialog when an action fires, unless the dialog is
 * locked. It reads and writes the dialog's fields directly: it swaps in a new tree and scroll
 * pane, sets the enabled state of the tree and combo box from isSelectable, and resets the combo
 * box. A tree keyed on the meta table's Key is built only when isTreeAvailable returns true and
 * the key check box is selected. Every other case builds the default tree.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JExportModelDialog;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public final class TreeToggleListener implements ActionListener 
{
    private JExportModelDialog exportDialog;

    public TreeToggleListener(JExportModelDialog dialog) 
    {
        exportDialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
    	// 当树被锁定的时候，不跟随切换
    	if(exportDialog.locked)
    		return;
    	
    	if(exportDialog.isTreeAvailable())
    	{
    		JPanel treePanel = exportDialog.getTreePanel();
    		if(exportDialog.keyCheckBox.isSelected()) 
    		{
    			// The old scroll pane is removed before the new one is added, so column 1, row 2
    			// of the JGoodies layout holds a single pane at 490 by 400. updateUI then
    			// refreshes the panel to show the replacement.
    			treePanel.remove(exportDialog.scrollPane);
    			String idString = exportDialog.billContext.getMetaTable().Key;
    			JTree unmappingFieldTree = exportDialog.buildTree(idString);
    			exportDialog.tree = unmappingFieldTree;
    			exportDialog.scrollPane = new JScrollPane(exportDialog.tree);
    			exportDialog.scrollPane.setPreferredSize(new Dimension(490, 400));
    			treePanel.add(exportDialog.scrollPane, new CellConstraints(1, 2, 1, 1));
    			treePanel.updateUI();
    		}
    		
    		else 
    		{
    			treePanel.remove(exportDialog.scrollPane);
    			JTree defaultTree = exportDialog.buildDefaultTree();
    			exportDialog.tree = defaultTree;
    			exportDialog.scrollPane = new JScrollPane(exportDialog.tree);
    			exportDialog.scrollPane.setPreferredSize(new Dimension(490, 400));
    			treePanel.add(exportDialog.scrollPane, new CellConstraints(1, 2, 1, 1));
    			treePanel.updateUI();
    		}
    	}
    	else {
    		JPanel treePanel = exportDialog.getTreePanel();
			// isTreeAvailable is asked a second time here. If it now returns true, the check box
			// again chooses between the keyed and default tree.
			if(exportDialog.isTreeAvailable()) {
				if(exportDialog.keyCheckBox.isSelected()) {
					treePanel.remove(exportDialog.scrollPane);
					exportDialog.tree = exportDialog.buildTree(exportDialog.billContext.getMetaTable().Key);
	    			exportDialog.scrollPane = new JScrollPane(exportDialog.tree);
	    			exportDialog.scrollPane.setPreferredSize(new Dimension(490, 400));
	    			treePanel.add(exportDialog.scrollPane, new CellConstraints(1, 2, 1, 1));
	    			treePanel.updateUI();
				} 
				else {
					treePanel.remove(exportDialog.scrollPane);
					exportDialog.tree = exportDialog.buildDefaultTree();
	    			exportDialog.scrollPane = new JScrollPane(exportDialog.tree);
	    			exportDialog.scrollPane.setPreferredSize(new Dimension(490, 400));
	    			treePanel.add(exportDialog.scrollPane, new CellConstraints(1, 2, 1, 1));
	    			treePanel.updateUI();
				}
			}
			else {
				treePanel.remove(exportDialog.scrollPane);
				exportDialog.tree = exportDialog.buildDefaultTree();
    			exportDialog.scrollPane = new JScrollPane(exportDialog.tree);
    			exportDialog.scrollPane.setPreferredSize(new Dimension(490, 400));
    			treePanel.add(exportDialog.scrollPane, new CellConstraints(1, 2, 1, 1));
    			treePanel.updateUI();
			}
    	}

    	// The enabled state is set after the rebuild because the tree object is new each time and
    	// starts enabled. The combo box reset that follows needs at least one item, since
    	// JComboBox rejects index 0 on an empty model.
    	if(!exportDialog.isSelectable()) {
    		exportDialog.tree.setEnabled(false);
    		exportDialog.comboBox.setEnabled(false);
    	}
    	else {
    		exportDialog.tree.setEnabled(true);
    		exportDialog.comboBox.setEnabled(true);
    	}
    	
    	// 切换后，下拉框重置为第一项
    	exportDialog.comboBox.setSelectedIndex(0);
    }
}

/*
 * Handles the table-design toolbar by dispatching on the clicked button's command id: 101 adds a
 * table, 102 deletes the selected one, 103 edits it, 104 deletes selected property rows and 105
 * builds the join SQL. Grid row 0 is treated as a header, so grid row r corresponds to
 * tableMetaList entry r-1 and the guards require a selected row above 0. Every branch except 105
 * marks the design panel changed, even when a dialog is cancelled.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class TableCommandListener implements ActionListener
{
	private TableDesignToolPanel owner;

	TableCommandListener(TableDesignToolPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		CommandButton btn = (CommandButton)e.getSource();
		BillTableDesignPanel designPanel = this.owner.owner;
		switch (btn.getCmdID())
		{
		case 101:
			TableListPanel tableList = designPanel.sheetGrid;
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tableList);
			BillMetaTablePropItem info = new BillMetaTablePropItem();
			// The new table's key is the current grid row count; with a header and two tables
			// there are 3 rows, so the key is "3".
			info.Key = Integer.valueOf(tableList.grid.getRowCount()).toString();
			TableEditDialog dialog = new TableEditDialog(frame, tableList.listener.getTable(), info, true);
			dialog.setVisible(true);
			// dialog.changed is read as soon as setVisible returns; only then are the grid row and
			// the meta list updated.
			if (dialog.changed)
			{
				int count = tableList.grid.insertRow(-1, true);
				tableList.fillRow(count, dialog.propItem);
				BillDataSourceModel tableMetaList = tableList.tableMetaList;
				tableMetaList.addTable(dialog.propItem);
				tableList.tableMetaList.refresh();
				tableList.grid.setSelectedRow(count, true);
				tableList.grid.redraw();				
			}
			designPanel.markChanged(true);
			break;
		case 102:
			tableList = designPanel.sheetGrid;
      	    int count = tableList.grid.getSelectedRow();
    	    if (count > 0 && JOptionPane.showConfirmDialog(tableList.getParent(), "是否确定删除该表?", "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    	    { 
    	        int i;
                BillDataSourceModel tableMetaList = tableList.tableMetaList;
                // After removing the loader, later loaders are renumbered so that each caption and
                // key equal their position plus one, matching the grid's first column.
                tableMetaList.loaders.remove(count - 1);
                for(i=count-1;i<tableMetaList.loaders.size();i++)
                {
                    ColumnLoader column = (ColumnLoader)tableMetaList.loaders.get(i);
                    if(column != null)
                    {
                    	column.caption = new Integer(i+1).toString();
                    	column.tableProp.Key = column.caption;
                    }
                }
    		    tableList.grid.removeRow(count);
    		    
                
    		    i = tableList.grid.getRowCount();
    		    for(int j = count; j < i; j++)
    		    {
    		    	BillMetaTablePropItem info2 = tableMetaList.getTableProp(j-1);
    		    	tableList.grid.setCellValue(j,0,info2.Key);
    		    }
    		    if(i > 1)
    		    {
    		    	int k;
    		    	// Reselects the previous row when it is above 1, otherwise the same row index
    		    	// if it still exists, otherwise row 1. For example, deleting row 1 with 3 rows
    		    	// left gives count-1 = 0 and 1 < 3, so row 1 is selected.
    		    	if((count-1)>1)
						k = count - 1;
					else if (count < i)
						k = count;
					else
						k = 1;
                   
					tableList.grid.setSelectedRow(k, true);
    		    }
                    tableList.grid.redraw();
                    tableList.tableMetaList.refresh();
                    tableList.listener.setRow(count);
    	    }
    	    designPanel.markChanged(true);
            break;
		case 103:
			tableList = designPanel.sheetGrid;
              count = tableList.grid.getSelectedRow();
              if (count > 0) { 
              	BillMetaTablePropItem info2 = tableList.tableMetaList.getTableProp(count - 1);
                  frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, tableList);
                  dialog = new TableEditDialog(frame, tableList.listener.getTable(), info2, false);
                  dialog.setVisible(true);
                  if (dialog.changed)
					{
						BillFormTableModel2 tableModel = tableList.grid.getModel();
						String oldName = (String)tableModel.getValueAt(count, 1);
						// A case-insensitive table-name change resets that table's column loader
						// and reloads the row before fillRow writes the new properties.
						if(!oldName.equalsIgnoreCase(dialog.propItem.TableName))
						{
							BillDataSourceModel tableMetaList = tableList.tableMetaList;
							ColumnLoader ts = tableMetaList.getLoader(count-1);
							ts.reset();
                            tableMetaList.refresh();
                            tableList.reloadRow(count);
						}						
						tableList.fillRow(count,dialog.propItem);
						tableList.grid.redraw();
					}
              } 
    		    designPanel.markChanged(true);  
			break;
		case 104:
			designPanel.propertyPanel.deleteSelectedRows();
			designPanel.markChanged(true);
			break;
		case 105:
            designPanel.buildJoinSql();
			break;
		}
	}
}

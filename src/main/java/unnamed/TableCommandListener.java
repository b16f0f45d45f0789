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
		// The event source must be a CommandButton; its command id selects the action.
		CommandButton btn = (CommandButton)e.getSource();
		BillTableDesignPanel owner1 = this.owner.owner;
		switch (btn.getCmdID())
		{
		// Grid row r shows table r-1 of tableMetaList, so row 0 never holds a table. A new table's
		// Key is the current row count, the same one-based numbering that deletion re-applies.
		case 101:
			TableListPanel owner2 = owner1.sheetGrid;
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner2);
			BillMetaTablePropItem info = new BillMetaTablePropItem();
			info.Key = Integer.valueOf(owner2.grid.getRowCount()).toString();
			TableEditDialog dialog = new TableEditDialog(frame, owner2.listener.getTable(), info, true);
			dialog.setVisible(true);
			if (dialog.changed)
			{
				int count = owner2.grid.insertRow(-1, true);
				owner2.fillRow(count, dialog.propItem);
				BillDataSourceModel tableMetaList_0 = owner2.tableMetaList;
				tableMetaList_0.addTable(dialog.propItem);
				owner2.tableMetaList.refresh();
				owner2.grid.setSelectedRow(count, true);
				owner2.grid.redraw();				
			}
			owner1.markChanged(true);
			break;
		case 102:
			owner2 = owner1.sheetGrid;
      	    int count = owner2.grid.getSelectedRow();
    	    // count > 0 keeps row 0, which holds no table, from being deleted.
    	    if (count > 0 && JOptionPane.showConfirmDialog(owner2.getParent(), "是否确定删除该表?", "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    	    { 
    	        int i;
                BillDataSourceModel tableMetaList = owner2.tableMetaList;
                // Later loaders are renumbered so each caption and Key equals its one-based
                // position. For example, deleting table 2 of 4 turns keys 3 and 4 into 2 and 3.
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
    		    owner2.grid.removeRow(count);
    		    
                
    		    // The grid's key column is rewritten for the rows that moved up.
    		    i = owner2.grid.getRowCount();
    		    for(int j = count; j < i; j++)
    		    {
    		    	BillMetaTablePropItem info2 = tableMetaList.getTableProp(j-1);
    		    	owner2.grid.setCellValue(j,0,info2.Key);
    		    }
    		    if(i > 1)
    		    {
    		    	int k;
    		    	// The row above is selected if it is a table row (index above 1), else the
    		    	// same index if it still exists, else row 1.
    		    	if((count-1)>1)
						k = count - 1;
					else if (count < i)
						k = count;
					else
						k = 1;
                   
					owner2.grid.setSelectedRow(k, true);
    		    }
                    owner2.grid.redraw();
                    owner2.tableMetaList.refresh();
                    owner2.listener.setRow(count);
    	    }
    	    owner1.markChanged(true);
            break;
		case 103:
			owner2 = owner1.sheetGrid;
              count = owner2.grid.getSelectedRow();
              if (count > 0) { 
              	BillMetaTablePropItem info2 = owner2.tableMetaList.getTableProp(count - 1);
                  frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner2);
                  dialog = new TableEditDialog(frame, owner2.listener.getTable(), info2, false);
                  dialog.setVisible(true);
                  if (dialog.changed)
					{
						BillFormTableModel2 tableModel = owner2.grid.getModel();
						String oldName = (String)tableModel.getValueAt(count, 1);
						// A changed table name resets the loader's columns and reloads the row
						// before it is refilled. The comparison ignores case, so a case-only
						// rename keeps the loaded columns.
						if(!oldName.equalsIgnoreCase(dialog.propItem.TableName))
						{
							BillDataSourceModel tableMetaList = owner2.tableMetaList;
							ColumnLoader ts = tableMetaList.getLoader(count-1);
							ts.reset();
                            tableMetaList.refresh();
                            owner2.reloadRow(count);
						}						
						owner2.fillRow(count,dialog.propItem);
						owner2.grid.redraw();
					}
              } 
    		    owner1.markChanged(true);  
			break;
		case 104:
			owner1.propertyPanel.deleteSelectedRows();
			owner1.markChanged(true);
			break;
		case 105:
            owner1.buildJoinSql();
			break;
		}
	}
}

/*
 * Shows only the grid columns of the bill manager chosen in the combo, or every group of columns
 * when the choice carries no manager. Groups of columnStep columns follow the layout's fixed
 * columns. selectedColumn ends on the first column of the last group shown, or -1 if none is
 * shown.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

final class BillMetaSelectListener implements ActionListener
{

    BillMetaSelectListener(TransferFieldPanel panel)
    {
    	frame= panel;
    }

    public final void actionPerformed(ActionEvent e)
    {
    	TransferFieldPanel panel = frame;
    	// Reset first so that an empty selection leaves no stale column chosen.
    	panel.selectedColumn = -1;
    	
    	Object obj = panel.billCombo.getSelectedItem();
    	if(obj == null)
    		return;
    	
        ValueLabel label = (ValueLabel)obj;
        BillMetaBillMgt billMgt = (BillMetaBillMgt)label.extra;
    	
    	// A label without a manager means show all. The previous billMgt stays but is ignored
    	// while autoSelect is true.
    	if(billMgt == null)
    	    panel.autoSelect = true;
    	else
    	{	panel.billMgt = billMgt;
    	   panel.autoSelect = false;
    	}
    	
        Iterator iterator = panel.linkedTable.MetaBillMgts.iterator();
        TransferGridBuilder builder = frame.layout;
        int col = builder.columnSpecs.length;
        while(iterator.hasNext())
        {
            BillMetaBillMgt mgt = (BillMetaBillMgt)iterator.next();
            // Null entries are skipped without advancing col, so they take no columns.
            if(mgt != null)
            {	
            	if(!panel.autoSelect && !mgt.Key.equalsIgnoreCase(panel.billMgt.Key))
                {	frame.grid.setColumnVisible(col, false, false);
            		frame.grid.setColumnWidth(col, 180, false);
            		if(frame.columnStep == 2)
            	    {
            			frame.grid.setColumnVisible(col + 1, false, false);
            			frame.grid.setColumnWidth(col + 1, 25, false);
            	    }		
                }
                else
                {   
                	frame.grid.setColumnVisible(col, true, false);
                	frame.grid.setColumnWidth(col, 180, false);
                    if(frame.columnStep == 2)
                    {
                    	frame.grid.setColumnVisible(col + 1, true, false);
                    	frame.grid.setColumnWidth(col + 1, 25, false);
                    }
                    panel.selectedColumn = col;
                }
                // Example: with 4 fixed columns, columnStep 2 and managers A, B, C in columns 4-5,
                // 6-7 and 8-9, picking B hides 4-5 and 8-9 and sets selectedColumn to 6.
                col += frame.columnStep;
            }
        }

        panel.resizeColumns();
        frame.grid.fireResize();
        frame.grid.redraw();
    }

    private TransferFieldPanel frame;
}

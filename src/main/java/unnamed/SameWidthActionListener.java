/*
 * Toolbar action that gives the selected items in the manager's current table the same width and
 * repaints the design pane, doing nothing when no table is set.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SameWidthActionListener implements ActionListener
{
    
    

    
    private JToolBarTableManage toolBarManage;

    //
    // 构造函数
    //
    public SameWidthActionListener(JToolBarTableManage toolBarManage)
    {
        this.toolBarManage = toolBarManage;
    }

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Reading the table on each click rather than keeping it lets the action follow table
        // changes.
        Object object = toolBarManage.table;
        if(object != null){
           toolBarManage.table.selectedMakeSameWidth();
           toolBarManage.designPane.repaint();
        } 
    }
    
}

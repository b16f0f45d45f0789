/*
 * Toolbar action that bottom-aligns the selected items of the manager's current table and repaints
 * the design pane, doing nothing when no table is set.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AlignBottomActionListener implements ActionListener
{

    

    
    private JToolBarTableManage toolBarManage;
    
    //
    // 构造函数
    //
    public AlignBottomActionListener(JToolBarTableManage toolBarManage)
    {   
        this.toolBarManage = toolBarManage;
    }

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // The table is read on every click rather than kept, so the action follows whichever table
        // the manager holds now.
        Object object = toolBarManage.table;
        if(object != null){
           toolBarManage.table.selectedAlignToBottom();
           toolBarManage.designPane.repaint();
        }
    }
}

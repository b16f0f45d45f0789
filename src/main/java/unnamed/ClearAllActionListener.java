package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 清空打印模板的按钮事件。
 */
public final class ClearAllActionListener implements ActionListener
{
    private JToolBarGeneral toolBar;

    public ClearAllActionListener(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.toolBar.table.clearAll();
        // 模板已改变，需要保存
        this.toolBar.cmdInvoker.savable = false;
        this.toolBar.designPane.repaint();
    }
}

package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 保存打印模板的按钮事件。
 */
public final class SaveActionListener2 implements ActionListener
{
    private JToolBarGeneral toolBar;

    public SaveActionListener2(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // 保存成功后命令处于可保存(已保存)状态
        if (this.toolBar.designer.save())
            this.toolBar.cmdInvoker.savable = true;
    }
}

/*
 * Runs the toolbar invoker's current command, then advances the current pointer in the invoker's
 * command list, or sets it to null after the last command, and marks the invoker as not savable.
 * The design pane is repainted even when there is no command to run.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.JToolBarGeneral;
import com.vellelia.myerp.printvo.PrintCmdInvoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 执行下一条命令的按钮。
 * 
 */
public final class PrintCmdNextAction implements ActionListener
{
    private JToolBarGeneral toolBar;
    
    public PrintCmdNextAction(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }
    
    /**
     * 执行当前命令，并把指针移到下一条命令
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        PrintCmdInvoker cmdInvoker = this.toolBar.cmdInvoker;
        if(cmdInvoker.currentCommand != null)
        {
            cmdInvoker.currentCommand.doCmd();
            // The position comes from indexOf. For example, with 3 commands and the current one at
            // index 2, the next index is 3, which equals the size, so the pointer becomes null.
            int index = cmdInvoker.commands.indexOf(cmdInvoker.currentCommand) + 1;
            if(index == cmdInvoker.commands.size())
            {
                // 最后一个命令，指针可以为null
                cmdInvoker.currentCommand = null;
            }
            else
            {
                // 还有命令可以做，指针移到下一条：
                cmdInvoker.currentCommand = (IPrintCmd) cmdInvoker.commands.get(index);
            }
            // 命令不可保存状态
            cmdInvoker.savable = false;
        }
        this.toolBar.designPane.repaint();
    }

}

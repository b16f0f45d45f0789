package unnamed;

import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.JToolBarGeneral;
import com.vellelia.myerp.printvo.PrintCmdInvoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 撤销上一条命令的按钮, PrintCmdNextAction的反向操作: 撤销指针前的那条命令, 并把指针移到它上面,
 * 以便重做。
 */
public final class UndoActionListener implements ActionListener
{
    private JToolBarGeneral toolBar;

    public UndoActionListener(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        PrintCmdInvoker cmdInvoker = this.toolBar.cmdInvoker;
        // A null pointer means every command has run, so the last one is undone.
        int index = cmdInvoker.currentCommand == null ? cmdInvoker.commands.size() - 1
                : cmdInvoker.commands.indexOf(cmdInvoker.currentCommand) - 1;
        if (index >= 0)
        {
            IPrintCmd command = (IPrintCmd) cmdInvoker.commands.get(index);
            command.undoCmd();
            cmdInvoker.currentCommand = command;
            // 命令不可保存状态
            cmdInvoker.savable = false;
        }
        this.toolBar.designPane.repaint();
    }
}

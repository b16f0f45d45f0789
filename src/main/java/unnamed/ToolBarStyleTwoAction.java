/*
 * Toolbar listener that applies vertical alignment value 2 by executing a format command through
 * the shared cmdInvoker. Selecting or drawing cells leads to a PrintCellFormatCmd built from a
 * fresh PrintCellStyle. Drawing text or pictures leads to an AppendInfoFormatCommand built from a
 * fresh AppendInfoFormat2. Any other operation state leads to no command.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 样式2动作
 * 
 */
public final class ToolBarStyleTwoAction implements ActionListener {
    private JToolBarFormat toolBarFormat;

    public ToolBarStyleTwoAction(JToolBarFormat toolBarFormat) {
        this.toolBarFormat = toolBarFormat;
    }

    /**
     * 执行动作
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // There is no effect without a table or while the toolbar lock is set. Once past this
        // guard, the pane repaints whether or not a command was executed.
        if (this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
            // 状态0、2修改单元格样式，状态3、4修改附加信息格式
            if (this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
                // Only valign changes, together with mark 256, the same pairing that the value-0
                // and value-1 actions use.
                int changeMark = 256;
                PrintCellStyle style = new PrintCellStyle();
                style.valign = 2;
                PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, style, changeMark);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            } else if (this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
                AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
                appendFormat.vAlign = 2;
                // The appended-info path pairs vAlign with mark 4, as the other vertical actions
                // do.
                int markChange = 4;
                AppendInfoFormatCommand cmd = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, markChange);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            }

            this.toolBarFormat.designPane.repaint();
        }
    }
}

/*
 * Toolbar listener that applies vertical alignment value 0 through toolBarFormat.cmdInvoker. The
 * design pane's operation state selects what is formatted. Cell selection or cell drawing leads to
 * a PrintCellFormatCmd with a new PrintCellStyle. Text or picture drawing leads to an
 * AppendInfoFormatCommand with a new AppendInfoFormat2. Any other state executes no command.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 样式0动作
 * 
 */
public final class ToolBarStyleZeroAction implements ActionListener {
    private JToolBarFormat toolBarFormat;

    public ToolBarStyleZeroAction(JToolBarFormat toolBarFormat) {
        this.toolBarFormat = toolBarFormat;
    }

    /**
     * 执行动作
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Both a table and an unlocked toolbar are required. After this check, the repaint at the
        // end runs even when the state matched neither branch.
        if (this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
            // 状态0、2修改单元格样式，状态3、4修改附加信息格式
            if (this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
                int changeMark = 256;
                PrintCellStyle style = new PrintCellStyle();
                // valign is assigned 0 explicitly, so the command carries 0 with mark 256 whatever
                // the style's initial value.
                style.valign = 0;
                PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, style, changeMark);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            } else if (this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
                AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
                appendFormat.vAlign = 0;
                // For text and pictures, mark 4 goes with vAlign, just as in the value-1 and
                // value-2 actions.
                int markChange = 4;
                AppendInfoFormatCommand cmd = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, markChange);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            }

            this.toolBarFormat.designPane.repaint();
        }
    }
}

/*
 * Toolbar listener that applies vertical alignment value 1 through the command invoker held by the
 * given JToolBarFormat. The pane's operation state picks the target. Cell selection and cell
 * drawing build a PrintCellFormatCmd from a new PrintCellStyle. Text and picture drawing build an
 * AppendInfoFormatCommand from a new AppendInfoFormat2. Other states execute nothing.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 样式1动作
 * 
 */
public final class ToolBarStyleOneAction implements ActionListener {
    private JToolBarFormat toolBarFormat;

    public ToolBarStyleOneAction(JToolBarFormat toolBarFormat) {
        this.toolBarFormat = toolBarFormat;
    }

    /**
     * 执行动作
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // This guard needs a table and an unlocked toolbar. getOptState is read again for each
        // comparison, and the final repaint runs whenever the guard passes.
        if (this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
            // 状态0、2修改单元格样式，状态3、4修改附加信息格式
            if (this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
                // Only valign is set, and 256 is the mark each vertical action sends with it.
                // ToolBarStyleTwoAction differs only by using the value 2.
                int markChange = 256;
                PrintCellStyle style = new PrintCellStyle();
                style.valign = 1;
                PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, style, markChange);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            } else if (this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
                AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
                appendFormat.vAlign = 1;
                // Alignment for text and pictures goes with mark 4 rather than 256.
                int markChange = 4;
                AppendInfoFormatCommand cmd = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, markChange);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            }

            this.toolBarFormat.designPane.repaint();
        }
    }
}

/*
 * Toolbar listener that applies horizontal alignment value 1 by building a format command and
 * executing it through toolBarFormat.cmdInvoker. The design pane's operation state decides which
 * command: the cell states get a PrintCellFormatCmd, the text and picture states get an
 * AppendInfoFormatCommand, and any other state gets none.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 次要样式动作
 * 
 */
public final class ToolBarSecondaryStyleAction implements ActionListener {
    private JToolBarFormat toolBarFormat;

    public ToolBarSecondaryStyleAction(JToolBarFormat toolBarFormat) {
        this.toolBarFormat = toolBarFormat;
    }

    /**
     * 执行动作
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Nothing happens without a table or while the designer's toolbar lock is on. Once this
        // check passes, the pane repaints even if no command ran.
        if (this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
            // 状态0、2修改单元格样式，状态3、4修改附加信息格式
            if (this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
                // Only halign is set on the new style. The mark 512 goes with it, while the
                // vertical-alignment actions pass 256 with valign.
                int changeMark = 512;
                PrintCellStyle style = new PrintCellStyle();
                style.halign = 1;
                PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, style, changeMark);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            } else if (this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT
                    || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
                AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
                appendFormat.hAlign = 1;
                // Here the mark is 8, alongside hAlign; the vertical actions send 4 alongside
                // vAlign.
                int markChange = 8;
                AppendInfoFormatCommand cmd = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, markChange);
                this.toolBarFormat.cmdInvoker.execute(cmd);
            }

            this.toolBarFormat.designPane.repaint();
        }
    }
}

/*
 * Toolbar handler that shows the print settings dialog and, only when the dialog reports an edit,
 * marks the invoker as not savable and asks the print designer to resize.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 重新设置打印尺寸的按钮事件。
 * 
 */
public final class PrintResizeAction implements ActionListener
{
    private JToolBarGeneral toolBar;

    public PrintResizeAction(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        PrintSettingsDialog dialog = PrintSettingsDialog.create(this.toolBar.designer);
        // When the dialog reports no edit, the savable flag and the canvas are left as they were.
        if(!dialog.isEdited) return;// 没有改变则不处理
        
        // 有改变：
        this.toolBar.cmdInvoker.savable = false;
        // 重绘画布
        this.toolBar.designPane.getPrintDesigner().fireResize();
    }
}

package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;
import com.vellelia.myerp.printvo.PrintCmdInvoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 打开xml打印模板文件的按钮事件。读入的模板替换当前模板, 命令历史清空。
 */
public final class OpenXmlActionListener implements ActionListener
{
    private JToolBarGeneral toolBar;

    public OpenXmlActionListener(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new FileNameExtensionFilter("xml", "xml"));
        if (jfc.showOpenDialog(this.toolBar.designPane) != JFileChooser.APPROVE_OPTION)
            return;
        File f = jfc.getSelectedFile();
        if (!this.toolBar.table.readXML(f.getPath()))
            return;
        PrintCmdInvoker cmdInvoker = this.toolBar.cmdInvoker;
        cmdInvoker.commands.clear();
        cmdInvoker.currentCommand = null;
        cmdInvoker.savable = false;
        this.toolBar.designer.fireResize();
        this.toolBar.designPane.repaint();
    }
}

package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 另存打印模板的按钮事件。
 */
public final class SaveAsActionListener implements ActionListener
{
    private JToolBarGeneral toolBar;

    public SaveAsActionListener(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new FileNameExtensionFilter("xml", "xml"));
        if (jfc.showSaveDialog(this.toolBar.designPane) != JFileChooser.APPROVE_OPTION)
            return;
        String fileName = jfc.getSelectedFile().getPath();
        if (this.toolBar.designer.saveAs(fileName))
            this.toolBar.cmdInvoker.savable = true;
    }
}

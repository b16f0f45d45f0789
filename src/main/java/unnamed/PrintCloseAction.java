/*
 * Toolbar handler that closes the designer held by its toolbar, with no check or prompt of its
 * own.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 关闭设计器的按钮Action
 * 
 */
public final class PrintCloseAction implements ActionListener
{
    private JToolBarGeneral toolBar;

    public PrintCloseAction(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.toolBar.designer.close();
    }
}

package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Runs the workflow designer's cut command.
 */
final class CutAction4 extends AbstractAction
{

    private CutAction4(WorkFlowDesigner designer)
    {
    	target = designer;
    }

    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            target.cut();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            App.showErrorBox(throwable);
        }
    }

    private WorkFlowDesigner target;

    /**
     * Delegates to the private constructor. The byte argument is ignored.
     */
    CutAction4(WorkFlowDesigner designer, byte byte0)
    {
        this(designer);
    }
}

/*
 * Swing action that tells a WorkFlowDesigner to copy. Any Throwable is printed and shown in an
 * error box instead of leaving the handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction3 extends AbstractAction
{

    private CopyAction3(WorkFlowDesigner designer)
    {
    	target = designer;
    }

    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            target.copy();
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            App.showErrorBox(throwable);
        }
    }

    private WorkFlowDesigner target;

    /**
     * The byte argument is unused; it only gives package code a way to reach the private
     * constructor.
     */
    CopyAction3(WorkFlowDesigner designer, byte byte0)
    {
        this(designer);
    }
}

/*
 * Swing action that runs the search of the host pane's search panel; any Throwable is printed and
 * shown in an error box, so it does not leave the handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CommandAction extends AbstractAction
{
    private PushDesignPane host = null;
    
    private CommandAction(PushDesignPane host)
    {
        this.host = host;
    }

    /**
     * The marker byte is not used; this constructor only forwards to the private one.
     */
    CommandAction(PushDesignPane host, byte marker)
    {
        this(host);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            this.host.searchPane.search();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }
    }
}

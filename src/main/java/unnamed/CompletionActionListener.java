/*
 * Runs the host text area's auto-completion when the action fires, printing and swallowing any
 * Throwable so a failure in completion never propagates to the code that fired the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CompletionActionListener
    implements ActionListener
{

    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            this.host.autoCompletion.doCompletion();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    CompletionActionListener(XmlCompletionTextArea xmlCompletionTextArea)
    {
        super();
        this.host = xmlCompletionTextArea;
    }

    private XmlCompletionTextArea host;
}

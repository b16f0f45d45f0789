/*
 * Action listener that calls the owner's unitButtonClick when a listener is set and does nothing
 * otherwise. Any error it throws is shown in the application's error box instead of being passed
 * on.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnitButtonClickListener implements ActionListener
{
    private ButtonUnitType owner;


    UnitButtonClickListener(ButtonUnitType owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (owner.listener != null)
        {
            try
            {
                owner.listener.unitButtonClick();
            }
            catch (Throwable throwable)
            {
                App.showErrorBox(throwable);
            }
        }
    }
}

/*
 * When the component it is added to is hidden, hides the autocomplete popup's description window.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class HoverTipHideListener extends ComponentAdapter
{
    private AutoCompletePopup tip;

    HoverTipHideListener(AutoCompletePopup autoCompletePopup)
    {
        super();
        this.tip = autoCompletePopup;
    }

    public final void componentHidden(ComponentEvent componentEvent)
    {
        this.tip.hideDescWindow();
    }
}

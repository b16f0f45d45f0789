package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on an item of the popup list commits it to the combo and closes the popup.
 */
public final class AutoSearchComboMouseListener extends MouseAdapter {
    private AutoSearchComboUI combo;

    public AutoSearchComboMouseListener(AutoSearchComboUI combo) {
        this.combo = combo;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        AutoSearchComboUI.handleMouseClick(this.combo, event);
    }
}

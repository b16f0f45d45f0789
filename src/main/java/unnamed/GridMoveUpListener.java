/*
 * Menu action that passes the panel's currently selected element to removeElement. Errors are
 * printed and shown in an error box rather than propagated.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GridMoveUpListener implements ActionListener {
    private TableRelationDesignPanel target;

    GridMoveUpListener(TableRelationDesignPanel target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent event) {
        try {
            this.target.removeElement(this.target.selectedElement);
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }

    }
}

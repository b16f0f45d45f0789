/*
 * Menu action that passes the panel's currently selected element to editLinkAttributes. Any
 * throwable is printed and reported through an error box, so the event thread keeps running.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GridMoveDownListener implements ActionListener {
    private TableRelationDesignPanel target;

    GridMoveDownListener(TableRelationDesignPanel target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent event) {
        try {
            this.target.editLinkAttributes(this.target.selectedElement);
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }

    }
}

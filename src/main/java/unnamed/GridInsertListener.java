/*
 * Menu action that asks the table relation panel to add a node, passing 0 and the stored popup
 * position (menuX, menuY). Failures are printed and shown in an error box instead of being
 * rethrown.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GridInsertListener implements ActionListener {
    private TableRelationDesignPanel target;

    GridInsertListener(TableRelationDesignPanel target) {
        this.target = target;
    }

    public final void actionPerformed(ActionEvent event) {
        try {
            int menuX = this.target.menuX;
            this.target.addNewNode(0, menuX, this.target.menuY);
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }

    }
}

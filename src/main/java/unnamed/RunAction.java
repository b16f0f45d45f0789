package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RunAction extends AbstractAction {
    private GridKeyBinder target;

    RunAction(GridKeyBinder binder) {
        this.target = binder;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        try {
            GridCellClearCmd cmd = new GridCellClearCmd(this.target.controller, this.target.grid.getGrid());
            this.target.controller.getCmdManager().execute(cmd, this.target.controller);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}

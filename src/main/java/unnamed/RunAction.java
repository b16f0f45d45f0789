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
            // Cut: the cells go to the clipboard first, then the selection is cleared as one undoable command.
            new CopyCellsAction(this.target).actionPerformed(event);
            CellTypeCommand cmd = new CellTypeCommand(this.target.controller, this.target.grid.getGrid());
            this.target.controller.getCommandManager().doCommand(cmd, this.target.controller);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}

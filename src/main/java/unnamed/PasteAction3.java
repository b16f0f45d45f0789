/*
 * Swing action that runs the workflow designer's paste. Any failure is printed and shown to the
 * user in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PasteAction3 extends AbstractAction {

    private WorkFlowDesigner designer = null;

    private PasteAction3(WorkFlowDesigner pane_) {
        super();
        designer = pane_;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            designer.paste();
        } catch (Throwable e_) {
            e_.printStackTrace();
            App.showErrorBox(e_);
        }
    }

    /**
     * The flag value is ignored; it only selects this package-visible constructor.
     */
    PasteAction3(WorkFlowDesigner pane_, byte flag) {
        this(pane_);
    }
}

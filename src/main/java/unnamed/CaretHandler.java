/*
 * Forwards every caret move in an ExpressionTextPane to the pane's notifyCaretMoved, passing the
 * new caret position (the dot).
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class CaretHandler implements CaretListener
{

    private ExpressionTextPane owner = null;

    CaretHandler(ExpressionTextPane outer){
        this.owner = outer;
    }

    @Override
    public final void caretUpdate(CaretEvent e){
        ExpressionTextPane expressionTextPane = this.owner;
        int dot = e.getDot();
        expressionTextPane.notifyCaretMoved(dot);
    }
}

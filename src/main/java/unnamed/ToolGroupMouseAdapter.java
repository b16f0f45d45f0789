/*
 * On mouse release over a ToolGroupButton, forwards the event to that button's IMouseEvent handler
 * together with the button's index and text.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.IMouseEvent;
import com.vellelia.myerp.billform.common.ToolGroup;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ToolGroupMouseAdapter extends MouseAdapter {

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        // The event source must be a ToolGroupButton, or the cast throws ClassCastException.
        final ToolGroupButton toolGroupButton = (ToolGroupButton)mouseEvent.getSource();
        final IMouseEvent mouseHandler;
        // A button with no handler ignores the release.
        if ((mouseHandler = toolGroupButton.mouseEvent) != null) {
            mouseHandler.fireMouseReleased(mouseEvent, toolGroupButton.index, toolGroupButton.getText());
        }
    }

    public ToolGroupMouseAdapter(final ToolGroup group) {
    }
}

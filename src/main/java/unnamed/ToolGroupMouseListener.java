/*
 * Mouse listener for a tool group that only prints a line to standard output when the mouse enters
 * or leaves. Press, release and click events do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.common.ToolGroup;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class ToolGroupMouseListener implements MouseListener {

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
        System.out.println("tool group mouse enter...");
    }

    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
        System.out.println("tool group mouse exit...");
    }

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }

    public ToolGroupMouseListener(final ToolGroup group) {
    }
}

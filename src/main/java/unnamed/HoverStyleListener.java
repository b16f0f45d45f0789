/*
 * Mouse listener for TodayLabel components on the date picker. While the owner is enabled,
 * hovering paints the label in the selection colors and leaving restores the normal colors.
 * Releasing the mouse restores the colors and sets the owner's date to the label's date.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

final class HoverStyleListener implements MouseListener {

    private DatePickerPanel owner;

    HoverStyleListener(final DatePickerPanel d) {
        this.owner = d;
    }

    public final void mouseClicked(final MouseEvent e) {
    }

    public final void mouseEntered(final MouseEvent e) {
        if (owner.isEnabled()) {
            final JComponent source = (JComponent) e.getComponent();
            // Opaque must be set or the new background is not painted.
            source.setOpaque(true);
            source.setBackground(owner.selectionBackground);
            source.setForeground(owner.selectionForeground);
        }
    }

    public final void mouseExited(final MouseEvent e) {
        if (owner.isEnabled()) {
            final JComponent source = (JComponent) e.getComponent();
            source.setOpaque(false);
            source.setBackground(owner.background);
            source.setForeground(owner.foregroundColor);
        }
    }

    public final void mousePressed(final MouseEvent e) {
    }

    public final void mouseReleased(final MouseEvent e) {
        // Assumes the listener is only attached to TodayLabel components; any other source throws
        // here.
        final TodayLabel source = (TodayLabel) e.getComponent();
        if (owner.isEnabled()) {
            source.setOpaque(false);
            source.setBackground(owner.background);
            source.setForeground(owner.foregroundColor);
        }
        // Runs even when the owner is disabled, unlike the color changes above.
        owner.setDate(source.getDate());
    }
}

/*
 * A zero-length marker for a migration source bill, drawn as one shared icon offset 4 pixels right
 * and down from its position, and titled with its label and text.
 */
package unnamed;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

/**
 * <p>迁移源单标识 </p>
 */
public final class MigrationSourceMarker extends LengthBase {
    /**
     * Shared by every marker; setIcon must run before any drawHighlight call, or painting throws
     * NullPointerException.
     */
    private static ImageIcon icon = null;

    public static void setIcon(ImageIcon icon) {
        MigrationSourceMarker.icon = icon;
    }

    @Override
    public final void drawHighlight(Graphics2D g) {
        int x = this.x + 4;
        int y = this.y + 4;
        icon.paintIcon(null, g, x, y);
    }

    @Override
    public final int getLength() {
        return 0;
    }

    @Override
    public final String getTitle() {
        return "迁移源单:" + label + "[" + text + "]";
    }
}

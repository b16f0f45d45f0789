/*
 * Records the EdgeSettingDialog's normal bounds whenever it is resized; moves, shows and hides are
 * ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class BoundsTrackingListener2 implements ComponentListener {
    private EdgeSettingDialog dialog;

    BoundsTrackingListener2(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentResized(ComponentEvent event) {
        // While the dialog is maximized, the stored bounds keep their last normal values, so a
        // maximized size never overwrites them.
        if (!this.dialog.maximized) {
            this.dialog.normalX = this.dialog.getX();
            this.dialog.normalY = this.dialog.getY();
            this.dialog.normalWidth = this.dialog.getWidth();
            this.dialog.normalHeight = this.dialog.getHeight();
        }

    }

    @Override
    public final void componentShown(ComponentEvent event) {
    }
}

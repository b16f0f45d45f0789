/*
 * Preview panel that paints the host dialog's previewShapes in list order on an opaque white
 * background, so later shapes are drawn over earlier ones. While App.canPaint() is false nothing
 * is painted, not even the background.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.presentation.plan.models.IShape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

final class ShapePanel2 extends JPanel
{
    private ShapePropertyDialog host;

    public ShapePanel2(final ShapePropertyDialog shapeDialog) {
        this.host = shapeDialog;
        setOpaque(true);
        setForeground(Color.black);
        setBackground(Color.white);
    }

    @Override
    protected final void paintComponent(final Graphics graphics) {
        if (!App.canPaint()) {
            return;
        }
        super.paintComponent(graphics);
        final int count = this.host.previewShapes.size();
        final Graphics2D graphics2D = (Graphics2D) graphics;
        for (int i = 0; i < count; ++i) {
            final ShapePropertyDialog dialog = this.host;
            final IShape shape = (IShape) dialog.previewShapes.get(i);
            shape.draw(graphics2D);
        }
    }
}

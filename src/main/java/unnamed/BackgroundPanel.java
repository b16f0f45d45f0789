/*
 * Panel that fills itself with a tiled image, or with a vertical blue gradient when no image is
 * given, and then draws its border and children on top.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class BackgroundPanel extends JPanel {
    /**
     * Tile rectangle anchored at 0,0 with the image's own size; it stays null when there is no
     * image.
     */
    private Rectangle bounds = null;
    private BufferedImage image = null;
    private static Color startColor = new Color(173, 213, 239);
    private static Color endColor = new Color(12, 90, 139);

    public BackgroundPanel(BufferedImage image) {
        this.image = image;
        if (this.image != null) {
            this.bounds = new Rectangle(0, 0, this.image.getWidth(), this.image.getHeight());
        }

    }

    @Override
    public final void paint(Graphics graphics) {
        // While App.canPaint() is false nothing is drawn, not even the children.
        if (App.canPaint()) {
            Graphics2D g2 = (Graphics2D) graphics;
            Dimension size = this.getSize();
            if (this.image == null) {
                // Cyclic gradient from the top edge down to the panel's current height.
                g2.setPaint(new GradientPaint(0.0F, 0.0F, startColor, 0.0F, (float) size.height, endColor, true));
                g2.fillRect(0, 0, size.width, size.height);
            } else {
                // The paint is saved and restored around the texture fill; the gradient branch
                // leaves its paint set.
                Paint oldPaint = g2.getPaint();
                g2.setPaint(new TexturePaint(this.image, this.bounds));
                g2.fillRect(0, 0, size.width, size.height);
                g2.setPaint(oldPaint);
            }

            // paint is overridden as a whole, so paintComponent is bypassed and the border and
            // children must be drawn here explicitly.
            super.paintBorder(graphics);
            super.paintChildren(graphics);
        }
    }
}

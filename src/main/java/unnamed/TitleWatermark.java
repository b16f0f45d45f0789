/*
 * A node that paints a shared watermark icon 4 pixels inside its x, y corner when highlighted, and
 * builds its title from text and label.
 */
package unnamed;

import java.awt.Graphics2D;

import javax.swing.ImageIcon;

public final class TitleWatermark extends RoundedBoxNode {
    private static ImageIcon watermarkIcon = null;

    public static void setWatermarkIcon(ImageIcon icon) {
        TitleWatermark.watermarkIcon = icon;
    }

    @Override
    public final void drawHighlight(Graphics2D g) {
    	int xn = x + 4;
    	int yn = y + 4;
      	// setWatermarkIcon must be called first, because a null icon makes this throw.
      	watermarkIcon.paintIcon(null, g, xn, yn);
    }

    @Override
    public final String getTitle() {
        // For text "A" and label "B", the title is the fixed prefix followed by ":A[B]".
        return "\u5355\u636e:" + text + "[" + label + "]";
    }

}

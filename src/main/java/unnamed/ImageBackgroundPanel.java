/*
 * When App.canPaint() allows, paints the border, then backgroundImage stretched over the whole
 * panel, then the children. paintComponent is never called, so without an image the panel fills
 * nothing.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public final class ImageBackgroundPanel extends JPanel {
	public BufferedImage backgroundImage = null;
	
	public final void paint(Graphics g) {
		boolean glassPainted = App.canPaint();
		if(glassPainted == false) {
			return;
		}
		super.paintBorder(g);
		if(this.backgroundImage != null) {
			int width = this.getWidth();
			int height = this.getHeight();
			// The image is scaled to the current width and height, not drawn at its natural size.
			g.drawImage(this.backgroundImage, 0, 0, width, height, null);			
		}
		
		super.paintChildren(g);
	}
}

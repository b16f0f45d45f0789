package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * "Save as" entry of the image panel's popup menu: writes the shown image to a PNG file the user
 * chooses.
 */
final class MenuItemMouseListener extends MouseAdapter {
	private ImageHolderPanel panel;

	MenuItemMouseListener(ImageHolderPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		this.panel.popupMenu.setVisible(false);
		if (this.panel.image == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this.panel) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".png")) {
			file = new File(file.getParentFile(), file.getName() + ".png");
		}
		try {
			int width = this.panel.image.getWidth(null);
			int height = this.panel.image.getHeight(null);
			BufferedImage buffer = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = buffer.createGraphics();
			g.drawImage(this.panel.image, 0, 0, null);
			g.dispose();
			ImageIO.write(buffer, "png", file);
		} catch (Throwable ex) {
			ex.printStackTrace();
			App.showErrorBox(ex);
		}
	}
}

package unnamed;

import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Picture element inside a grid. It draws the image, or a grey placeholder box with a caption when
 * no image is loaded.
 */
public final class PictureEmbeddable extends IGridEmbeddable {
	public Image picture = null;
	public String imagePath = "";
	public boolean stretchToFit = true;

	public String tooltip = "";

	@Override
	public final Rectangle getBounds() {
		return this.bounds;
	}

	@Override
	public final EControlType getControlType() {
		return EControlType.etPICTURE;
	}

	@Override
	public final void paint(Graphics g, int deltaX, int deltaY, boolean bFullPaint) {
		// The origin moves to the bounds and is restored afterwards, so later drawing is
		// unaffected. With null bounds nothing is drawn here, but super.paint still runs.
		if (this.bounds != null) {
			g.translate(this.bounds.x, this.bounds.y);
			if (this.picture != null) {
				if (this.stretchToFit) {
					// Stretching scales the image to the bounds. Otherwise it is drawn at natural
					// size and may extend past them.
					g.drawImage(this.picture, -deltaX, -deltaY, this.bounds.width, this.bounds.height, null);
				} else {
					g.drawImage(this.picture, -deltaX, -deltaY, null);
				}
			} else {
				Color oldColor = g.getColor();
				g.setColor(Color.GRAY);
				g.drawRect(-deltaX, -deltaY, this.bounds.width, this.bounds.height);
				String caption = App.translate("图片区域");
				// The caption starts 20 px left of centre. Bounds of 100x40 put it at x=30, y=20
				// before the offsets are subtracted.
				g.drawString(caption, -deltaX + this.bounds.width / 2 - 20, -deltaY + this.bounds.height / 2);
				g.setColor(oldColor);
			}
			g.translate(-this.bounds.x, -this.bounds.y);
		}
		super.paint(g, deltaX, deltaY, bFullPaint);
	}

	public final void loadImage(String path) {
		this.picture = ImageLoader.loadLocalImage(path);
		this.imagePath = path;
	}

	@Override
	public final byte[] toBytes() {
		// Only a BufferedImage is encoded, as JPEG. Any other Image type, or a write error, ends
		// in null.
		if (this.picture != null) {
			BufferedImage image = null;
			if ((this.picture instanceof BufferedImage)) {
				image = (BufferedImage) this.picture;
			}
			if (image != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(image, "jpg", out);
					return out.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	public final InputStream openInputStream() {
		byte[] bytes = this.picture != null ? toBytes() : null;
		if (bytes != null) {
			return new ByteArrayInputStream(bytes);
		}
		return null;
	}

	@Override
	public final String getKey() {
		return null;
	}
}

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
	public final void paint(Graphics paramGraphics, int paramInt1, int paramInt2, boolean paramBoolean) {
		// The origin moves to the bounds and is restored afterwards, so later drawing is
		// unaffected. With null bounds nothing is drawn here, but super.paint still runs.
		if (this.bounds != null) {
			paramGraphics.translate(this.bounds.x, this.bounds.y);
			if (this.picture != null) {
				if (this.stretchToFit) {
					// Stretching scales the image to the bounds. Otherwise it is drawn at natural
					// size and may extend past them.
					paramGraphics.drawImage(this.picture, -paramInt1, -paramInt2, this.bounds.width, this.bounds.height, null);
				} else {
					paramGraphics.drawImage(this.picture, -paramInt1, -paramInt2, null);
				}
			} else {
				Color localColor = paramGraphics.getColor();
				paramGraphics.setColor(Color.GRAY);
				paramGraphics.drawRect(-paramInt1, -paramInt2, this.bounds.width, this.bounds.height);
				String str = App.translate("图片区域");
				// The caption starts 20 px left of centre. Bounds of 100x40 put it at x=30, y=20
				// before the offsets are subtracted.
				paramGraphics.drawString(str, -paramInt1 + this.bounds.width / 2 - 20, -paramInt2 + this.bounds.height / 2);
				paramGraphics.setColor(localColor);
			}
			paramGraphics.translate(-this.bounds.x, -this.bounds.y);
		}
		super.paint(paramGraphics, paramInt1, paramInt2, paramBoolean);
	}

	public final void loadImage(String paramString) {
		this.picture = ImageLoader.loadLocalImage(paramString);
		this.imagePath = paramString;
	}

	@Override
	public final byte[] toBytes() {
		// Only a BufferedImage is encoded, as JPEG. Any other Image type, or a write error, ends
		// in null.
		if (this.picture != null) {
			BufferedImage localBufferedImage = null;
			if ((this.picture instanceof BufferedImage)) {
				localBufferedImage = (BufferedImage) this.picture;
			}
			if (localBufferedImage != null) {
				ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
				try {
					ImageIO.write(localBufferedImage, "jpg", localByteArrayOutputStream);
					return localByteArrayOutputStream.toByteArray();
				} catch (IOException localIOException1) {
					localIOException1.printStackTrace();
				} finally {
					try {
						localByteArrayOutputStream.close();
					} catch (IOException localIOException3) {
						localIOException3.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	public final InputStream openInputStream() {
		if (this.picture != null) {
			return new ByteArrayInputStream(toBytes());
		}
		return null;
	}

	@Override
	public final String getKey() {
		return null;
	}
}

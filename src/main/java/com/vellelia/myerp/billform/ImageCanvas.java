/*
 * A Swing panel that first fills its whole area with an optional tiled texture. It then draws
 * images pinned to one of nine spots (left, centre or right, by top, middle or bottom), and
 * finally paints its child components. Images are kept in call order and drawn in that order, so
 * later ones cover earlier ones.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.core.App;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import unnamed.ImageSlot;

public class ImageCanvas extends JPanel {
	/**
	 * Sized to the texture image and anchored at the origin, so tiles repeat at the image's own
	 * size starting from the top-left corner.
	 */
	private Rectangle textureBounds = null;
	private BufferedImage textureImage = null;

	private Image sourceImage = null;

	public void setTextureImage(BufferedImage textureImage) {
		this.textureImage = textureImage;
		if (this.textureImage != null) {
			this.textureBounds = new Rectangle(0, 0, this.textureImage.getWidth(), this.textureImage.getHeight());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension result = new Dimension(0, 0);
		if (textureBounds != null) {
			result.width = textureBounds.width;
			result.height = textureBounds.height;
		} else if (this.embossedImages != null) {
			for (Iterator it = this.embossedImages.iterator(); it.hasNext();) {
				ImageSlot slot;
				slot = (ImageSlot) it.next();
				if (slot.image != null) {
					result.width = slot.image.getWidth(null);
					result.height = slot.image.getHeight(null);
				}
			}
		}

		return result;
	}
	
	private boolean paintEnabled = true;

	private ArrayList embossedImages = null;
	private ArrayList embossedOverlays = null;
	private int embossOffset = 0;
	private int embossMargin = 5;

	/**
	 * 添加浮雕图片。
	 * 水平位置 sx 为 "Left" 或 "Right"，其他值居中；垂直位置 sy 为 "Top" 或 "Bottom"，其他值居中。
	 * 
	 * @param image
	 * @param sx
	 * @param sy
	 */
	public void addEmbossedImage(Image image, String sx, String sy) {
		// Codes are 0 for left/top, 1 for centre and 2 for right/bottom. Any other string,
		// "center" included, gives 1.
		int offsetX = 0; // Left
		int layer = 0; // Top

		if (sx.equalsIgnoreCase("Left")) {
			offsetX = 0;
		} else if (sx.equalsIgnoreCase("Right")) {
			offsetX = 2;
		} else {
			offsetX = 1;
		}

		if (sy.equalsIgnoreCase("Top")) {
			layer = 0;
		} else if (sy.equalsIgnoreCase("Bottom")) {
			layer = 2;
		} else {
			layer = 1;
		}

		ImageSlot slot = new ImageSlot(this, (byte) 0);

		slot.image = image;
		slot.offsetX = offsetX;
		slot.layer = layer;

		if (this.embossedImages == null) {
			this.embossedImages = new ArrayList();
		}

		this.embossedImages.add(slot);
	}

	@Override
	public void paint(Graphics g) {
		// When painting is not allowed, nothing is drawn, child components included.
		if (!App.canPaint()) {
			return;
		}
		int cWidth = getWidth();
		int cHeight = getHeight();

		Graphics2D g2D = (Graphics2D) g;

		if (this.textureImage != null) {
			Paint oldPaint = g2D.getPaint();
			g2D.setPaint(new TexturePaint(this.textureImage, this.textureBounds));
			g2D.fillRect(0, 0, cWidth, cHeight);
			g2D.setPaint(oldPaint);
		}

		if (this.embossedImages != null) {
			for (Iterator it = embossedImages.iterator(); it.hasNext();) {
				ImageSlot slot = (ImageSlot) it.next();
				if (slot.image != null) {
					int x = 0;
					int y = 0;

					int ix = slot.image.getWidth(null);
					int iy = slot.image.getHeight(null);

					switch (slot.offsetX) {
					case 0:
						x = 0;
						break;
					case 1:
						// Subtraction binds tighter than the shift, so this is (cWidth - ix) / 2
						// rounded down. Example: width 200 and image 50 give x = 75.
						x = cWidth - ix >> 1;
						break;
					case 2:
						x = cWidth - ix;
						break;
					}

					switch (slot.layer) {
					case 0:
						y = 0;
						break;
					case 1:
						y = cHeight - iy >> 1;
						break;
					case 2:
						y = cHeight - iy;
						break;
					}

					g.drawImage(slot.image, x, y, null);
				}
			}

		}
		super.paintChildren(g);
	}

	@Override
	public void doLayout() {
		super.doLayout();
	}
}

/*
 * A Swing panel that shows an image loaded from a folder and file name. The image is either
 * stretched to fill the area inside the insets or drawn at natural size and centered. hasImage
 * decides whether a non-null image is drawn. It is set by loadImage, by setImage, and when
 * imageUpdate reports a complete image. Focus and mouse listeners and the save-as popup are
 * attached only when App.canPaint is true.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.ImageComponentData;
import com.vellelia.myerp.billform.tool.ImageComponentHelper;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public
class ImageHolderPanel extends JYIGOPanel implements ImageObserver
{
	
	private boolean hasImage = false;
	
	JPopupMenu popupMenu = new JPopupMenu();
	
	JMenu saveAsMenu = new JMenu(App.t("另存为"));

	private String fileName = "";

	private String folder = "";
	
	public Image image = null;
	public boolean stretch = true;
	
	public ImageHolderPanel() {
		this.setVisible(true);
		
		if(App.canPaint()) {

			this.addFocusListener(new PanelFocusListener(this));
			this.addMouseListener(new PanelMouseListener(this));
			
			this.popupMenu.add(saveAsMenu);
			this.saveAsMenu.addMouseListener(new MenuItemMouseListener(this));
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension result;
		// When not stretching, the preferred size is the image's own size. An image whose size is
		// not yet known reports -1 for each dimension.
		if(!stretch && image != null)
		{
			result = new Dimension();
			result.width = image.getWidth(null);
			result.height = image.getHeight(null);
		} else
		{
			result = super.getPreferredSize();
		}
		return result;
	}
	
	public final void loadImage(String folder, String fileName) {
		this.fileName = fileName;
		this.folder = folder;

		// A null or empty file name clears the image without trying to load anything.
		if (this.fileName == null || this.fileName.isEmpty()) {
			this.image = null;
			this.hasImage = false;
		}
		else {
			ImageComponentData imageData = ImageComponentHelper.loadImage(App.getGlobalEnv(), this.folder, this.fileName);
			if(imageData != null) {
				this.image = imageData.getImage();
				this.hasImage = true;
			}
			else {
				this.image = null;
				this.hasImage = false;
			}
		}
		this.repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		getBounds();
		int w = getSize().width;
		int h = getSize().height;
		Insets in = getInsets();
		int x = in.left;
		int y = in.top;
		int width = w - (in.left + in.right);
		int height = h - (in.top + in.bottom);
		Color back = getBackground();
		Color save = g.getColor();
		if (back != null) {
			g.setColor(back);
		} else {
			g.setColor(Color.gray);
		}
		// The background fills only the area inside the insets; the border is painted last, over
		// it.
		g.fillRect(x,y,width,height);
		g.setColor(save);
		if(image != null)
		{
			if(hasImage)
				if(stretch)
				{
					g.drawImage(image, x, y, width, height, null);
				} else
				{
					int imageWidth = image.getWidth(null);
					int imageHeight = image.getHeight(null);
					// The minus binds tighter than the shift, so this halves the free space. A
					// 200-wide area with a 100-wide image gives 50. When the image is larger than
					// the area, the offset falls back to the inset origin.
					int xx = width - imageWidth >> 1;
					int yy = height - imageHeight >> 1;
					if(xx < 0)
						xx = x;
					if(yy < 0)
						yy = y;
					g.drawImage(image, xx, yy, null);
				}
		}else
		{
			// With no image, the panel shows a gray outline as a placeholder.
			g.setColor(Color.GRAY);
			if(stretch)
				g.drawRect(x, y, width - 1, height);
			else
				g.drawRect(0, 0, width - 1, height);
		}
		super.paintBorder(g);
	}

	public final void setImage(Image image)
	{
		this.image = image;
		if(image != null)
		{
			hasImage = true;
		}
	}
	@Override
	public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
	{
		// A value of 32 is ImageObserver.ALLBITS, meaning the image is fully loaded. Returning
		// false tells the image producer that no more updates are needed.
		if(infoflags == 32)
		{
			hasImage = true;
			repaint();
			return false;
		} else
		{
			return true;
		}
	}
}

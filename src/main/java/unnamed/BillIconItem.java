package unnamed;

import javax.swing.ImageIcon;

/**
 * Node of a bill table in the bill map: its text is the table key and its label the caption.
 * All bill nodes share one icon.
 */
public final class BillIconItem extends RoundedBoxNode {

	private static ImageIcon icon = null;

	public BillIconItem() {
	}

	public static void setIcon(ImageIcon image) {
		icon = image;
	}

	public static ImageIcon getIcon() {
		return icon;
	}

	public final void setKey(String key) {
		this.setText(key);
	}

	public final String getKey() {
		return this.getText();
	}

	public final void setCaption(String caption) {
		this.setLabel(caption);
	}

	@Override
	public String getTitle() {
		return this.getLabel();
	}
}

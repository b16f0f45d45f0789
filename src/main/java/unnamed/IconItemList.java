/*
 * Holds a titled list of icon entries built from rows of raw values, with indexed access to each
 * entry.
 */
package unnamed;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public final class IconItemList {

	public ArrayList items = null;

	public String title = "";

	/**
	 * Each row must hold two Integers, a String and an Image at positions 0 to 3. A wrong type
	 * throws ClassCastException, and a shorter row throws ArrayIndexOutOfBoundsException. The
	 * image is wrapped in a new ImageIcon.
	 */
	public IconItemList(final String title, final Object[][] objects) {
		this.items = new ArrayList();
		this.title = title;
		for (int i = 0; i < objects.length; ++i) {
			final IconEntry item = new IconEntry(
					((Integer) objects[i][0]).intValue(),
					((Integer) objects[i][1]).intValue(),
					(String) objects[i][2], new ImageIcon(
							(Image) objects[i][3]));
			this.items.add(item);
		}
	}

	public final IconEntry getItem(final int index) {
		return (IconEntry) this.items.get(index);
	}
}

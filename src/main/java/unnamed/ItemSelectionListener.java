/*
 * Copies the colour of the reported ColorItem into the font dialog's current colour and refreshes
 * the preview. This runs on every item event, deselection included.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemSelectionListener implements ItemListener{
	private FontChooserDialog4 target = null;
	
	ItemSelectionListener(FontChooserDialog4 parent){
		this.target = parent;
	}
	
	public final void itemStateChanged(ItemEvent e) {
		ColorItem c = (ColorItem)e.getItem();
		this.target.fontColor = c.color;
		this.target.updatePreview();
	}
}

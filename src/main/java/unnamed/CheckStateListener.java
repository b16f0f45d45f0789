/*
 * Relays a check box's state into the owning font dialog. Selection sets its underline flag to 1
 * and anything else sets it to 0, then the preview is redrawn.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckStateListener implements ItemListener {
	private FontChooserDialog4 target = null;
	
	CheckStateListener(FontChooserDialog4 parent){
		this.target = parent;
	}
	
	public final void itemStateChanged(ItemEvent event) {
		if(ItemEvent.SELECTED == event.getStateChange()){
			this.target.underlineFlag = 1;
		}else{
			this.target.underlineFlag = 0;
		}
		this.target.updatePreview();
	}
}
